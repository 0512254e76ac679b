/*
 * Holds a parsed response: a code, a message and a list of theme entries. Each entry has an
 * integer id and five string fields, and both levels are Serializable with public fields.
 */
package com.belbero.theme.bean;

import java.io.Serializable;
import java.util.List;

public class JsonBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String code;
	public String message;
	
	public List<ThemeBean> data;

	@Override
	public String toString() {
		// Only the theme list is printed, under the label recommendThemes; code and message are
		// left out.
		return "JsonBean [recommendThemes=" + data + "]";
	}
	
	/**
	 * A non-static inner class, so each ThemeBean instance keeps a reference to an enclosing
	 * JsonBean.
	 */
	public class ThemeBean implements Serializable{
		private static final long serialVersionUID = 2L;
		
		public int id;
		public String showName;
		public String logoUrl;
		public String previewUrl;
		public String googlePlayUrl;
		public String description;
		@Override
		public String toString() {
			return "ThemeBean [id=" + id + ", showName=" + showName
					+ ", logoUrl=" + logoUrl + ", previewUrl=" + previewUrl
					+ ", googlePlayUrl=" + googlePlayUrl + ", description="
					+ description + "]";
		}
		
	}
}
