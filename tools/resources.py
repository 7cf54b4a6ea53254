#!/usr/bin/env python3
"""Packages src/main/res and src/main/assets with aapt into target/pointshow.ap_ (the resource apk
that Robolectric reads), giving each resource the id that the committed R.java gives it.

It copies res/ to target/res and adds values/public.xml and values/public_ids.xml there for the
resources that exist, then fails the build where a resource has no id in R.java or aapt gives
one another id.  Usage: tools/resources.py <framework-res.apk>"""
import os, re, shutil, subprocess, sys

FRAMEWORK = sys.argv[1]
SRC, OUT = "src/main/res", "target/res"
R_JAVA = "src/main/java/com/ralvebex/pointshow/R.java"
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "string-array": "array", "integer-array": "array", "array": "array", "drawable": "drawable"}


def r_ids(text):
    ids, kind = {}, None
    for line in text.splitlines():
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "R":
            ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def existing():
    found = set()
    for folder in os.listdir(SRC):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(SRC, folder)):
            path = os.path.join(SRC, folder, name)
            text = open(path, "rb").read().decode("utf-8", "replace") if name.endswith(".xml") else ""
            found.update(("id", i) for i in re.findall(r"@\+id/(\w+)", text))
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            for tag, res in re.findall(r"<(string-array|integer-array|string|color|dimen|style|array|drawable|item)\b([^>]*)>", text):
                name_m = re.search(r'name="(\w+)"', res)
                type_m = re.search(r'type="(\w+)"', res)
                if tag == "item" and not type_m:
                    continue  # an item inside a style or an array
                kind_v = type_m.group(1) if tag == "item" else VALUE_TYPES[tag]
                if name_m:
                    found.add((kind_v, name_m.group(1)))
    return found


def main():
    want = r_ids(open(R_JAVA, encoding="utf-8").read())
    have = existing()
    stray = sorted(r for r in have if r not in want)
    if stray:
        sys.exit("resources without an id in R.java: %s" % stray)
    shutil.rmtree(OUT, ignore_errors=True)
    shutil.copytree(SRC, OUT)
    with open(os.path.join(OUT, "values", "public.xml"), "w") as f:
        f.write("<resources>\n")
        for kind, name in sorted(have):
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, want[(kind, name)]))
        f.write("</resources>\n")
    with open(os.path.join(OUT, "values", "public_ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join(
            '  <item type="id" name="%s"/>\n' % n for k, n in sorted(have) if k == "id"))
    gen = "target/aapt-gen"
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", OUT,
           "-I", FRAMEWORK, "-F", "target/pointshow.ap_", "-m", "-J", gen]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    subprocess.run(cmd, check=True)
    made = r_ids(open(os.path.join(gen, "com/ralvebex/pointshow/R.java"), encoding="utf-8").read())
    wrong = sorted("%s.%s" % r for r, v in made.items() if want.get(r) != v)
    if wrong:
        sys.exit("aapt gave these resources other ids than R.java: %s" % wrong)


if __name__ == "__main__":
    main()
