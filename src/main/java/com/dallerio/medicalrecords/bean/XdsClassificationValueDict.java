/*
 * Describes one entry of the picture-type dictionary: codevalue identifies the type and
 * codedisplayname is the text shown for it, the value XdsClassificationValueDictAdapter puts in
 * its rows. classificationcode, codingscheme, inputcode and comments can be set but never read
 * back here.
 */
package com.dallerio.medicalrecords.bean;

/**
 *类名: XdsClassificationValueDict.java
 *功能描述:病历图片类型字典
 */
public class XdsClassificationValueDict {

	private String classificationcode;
	private String codevalue;
	private String codedisplayname;
	private String codingscheme;
	private String inputcode;
	private String comments;

	public void setClassificationcode(String classificationcode) {
		this.classificationcode = classificationcode;
	}

	public String getCodevalue() {
		return codevalue;
	}

	public void setCodevalue(String codevalue) {
		this.codevalue = codevalue;
	}

	public String getCodedisplayname() {
		return codedisplayname;
	}

	public void setCodedisplayname(String codedisplayname) {
		this.codedisplayname = codedisplayname;
	}

	public void setCodingscheme(String codingscheme) {
		this.codingscheme = codingscheme;
	}

	public void setInputcode(String inputcode) {
		this.inputcode = inputcode;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}
