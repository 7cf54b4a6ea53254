/*
 * Carries one upload part for HttpLink's multipart POST: the byte stream, the file name and form
 * field name written into its Content-Disposition header, and its content type.
 */
package com.ralvebex.pointshow.http;

import java.io.InputStream;

/**
 * 上传的文件: 数据流、文件名、表单字段名和内容类型。只有HttpLink读取它。
 */
public class FormFile {
	/**
	 * HttpLink reads this stream to its end and then closes it.
	 */
	private InputStream inStream;
	private String filname;
	private String parameterName;
	private String contentType;

	public FormFile(InputStream inStream, String filname, String parameterName,
			String contentType) {
		this.inStream = inStream;
		this.filname = filname;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public String getFilname() {
		return filname;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
