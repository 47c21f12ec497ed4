/*
 * Renders a JSP tag's body as a link styled like a bevelled button, with an inline style block
 * written just before the anchor. The container sets attributes through the setters, doAfterBody
 * captures the body text, and doEndTag builds the CSS and the anchor and writes them to the page.
 * doEndTag then calls dropData to restore every field to its default, so a reused instance starts
 * clean. A counter kept in the page context gives each button on a page its own id, which the
 * style rules select. When unique is set, addUnique appends a timestamp-and-random token to the
 * link.
 */
package com.cj.linkbutton;

import java.io.IOException;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LinkButtonTag extends BodyTagSupport {

	/**
	 * Number of random digits that getUniqueId appends after the timestamp.
	 */
	private static final int RANDOM_DIGITS = 9;

	/**
	 * Static, so one generator is shared by every tag instance; getUniqueId reads it only while
	 * holding uniqueIdLock.
	 */
	private static Random rand = new Random();

	// serialises generation of unique ids
	private static Object uniqueIdLock = new Object();

	/**
	 * Serves as the page-context attribute name, as the element id prefix and as the query
	 * parameter name in addUnique.
	 */
	private static final String LINKBUTTONTAG = "buttonlinktag";

	private String href = null;

	private String target = null;

	private String title = null;

	private boolean unique = false;

	private String sBody = null;

	private String onClick = null;

	private String rel = null;

	/**
	 * These defaults must stay identical to the values dropData restores, or a reused instance
	 * would style differently from a fresh one.
	 */
	private String width = "125px";

	private String background = "#3366FF";

	private String color = "#FFFFFF";

	private String font = "";

	private String fontSize = "18px";

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getRel() {
		return (rel);
	}

	public String getHref() {
		return (href);
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return (title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTarget() {
		return (target);
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public boolean getUnique() {
		return (unique);
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getOnClick() {
		return (onClick);
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return (color);
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackground() {
		return (background);
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return (width);
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getFont() {
		return (font);
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontSize() {
		return (fontSize);
	}

	/**
	 * Keeps the body as a string and clears the buffer so doEndTag can place it inside the anchor
	 * itself; SKIP_BODY stops after one pass, and a missing body becomes an empty string.
	 */
	public int doAfterBody() throws JspException {
		BodyContent body = getBodyContent();
		if (body != null) {
			sBody = body.getString();
			body.clearBody();
		} else {
			sBody = "";
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();

		// per-page counter giving each button its own element id
		Integer intVal = (Integer) pageContext.getAttribute(LINKBUTTONTAG);
		if (intVal == null) {
			intVal = 0;
		}
		// The first button on a page gets 0 and therefore the id buttonlinktag0, and the stored
		// attribute becomes 1 for the next button.
		int buttonlinktag = intVal;
		pageContext.setAttribute(LINKBUTTONTAG, buttonlinktag + 1);

		StringBuffer buffer = new StringBuffer();

		buffer.append("\n<style type=\"text/css\">\n");

		buffer.append("a#" + LINKBUTTONTAG + buttonlinktag + ",a:link#" + LINKBUTTONTAG
				+ buttonlinktag + " {");
		buffer.append("float:left;");
		buffer.append("background-color:" + background + ";");
		buffer.append("padding:3px;");
		buffer.append("width:" + width + ";");
		buffer.append("border-top:#FFFFFF 2px solid;");
		buffer.append("border-right:#410000 2px solid;");
		buffer.append("border-bottom:#410000 2px solid;");
		buffer.append("border-left:#FFFFFF 2px solid;");
		buffer.append("color:" + color + ";");
		buffer.append("text-decoration:none;");
		// Builds the CSS font shorthand: an empty font gives "18px", while "Arial" with the
		// default size gives "Arial 18px"; dropData later restores the field.
		if (font.length() == 0)
			font = fontSize;
		else
			font += (" " + fontSize);
		buffer.append("font:" + font + ";");
		buffer.append("}\n");

		// Hover swaps the light and dark border colours, so the button looks pressed.
		buffer.append("a:hover#" + LINKBUTTONTAG + buttonlinktag + " {");
		buffer.append("border-top: #410000 2px solid;");
		buffer.append("border-right: #FFFFFF 2px solid;");
		buffer.append("border-bottom: #FFFFFF 2px solid;");
		buffer.append("border-left: #410000 2px solid;");
		buffer.append("}\n");
		
		buffer.append("</style>\n");

		buffer.append("<a id=\"" + LINKBUTTONTAG + buttonlinktag + "\" href=\"");
		boolean fromRequest = false;
		// Without an href the link points back to the current request URI, and only that value is
		// passed through escapeAttribute.
		if (href == null) {
			href = request.getRequestURI();
			fromRequest = true;
		}

		if (sBody == null)
			sBody = "";

		// The test is case-insensitive; javascript: links skip both the unique token and
		// encodeURL.
		if (href.toUpperCase().startsWith("JAVASCRIPT:")) {
			buffer.append(fromRequest ? escapeAttribute(this.href) : this.href);
		} else {
			if (unique)
				this.href = addUnique(this.href);
			// encodeURL may append a session id when the servlet container tracks sessions without
			// cookies.
			String url = response.encodeURL(this.href);
			buffer.append(fromRequest ? escapeAttribute(url) : url);
		}

		buffer.append("\"");

		if (rel != null) {
			buffer.append(" rel=\"");
			buffer.append(this.rel);
			buffer.append("\"");
		}
		if (target != null) {
			buffer.append(" target=\"");
			buffer.append(this.target);
			buffer.append("\"");
		}

		if (title != null) {
			buffer.append(" title=\"");
			buffer.append(this.title);
			buffer.append("\"");
		}

		if (onClick != null) {
			buffer.append(" onclick=\"");
			buffer.append(this.onClick);
			buffer.append("\"");
		}

		buffer.append(">");

		buffer.append(sBody);

		buffer.append("</a>");

		JspWriter out = pageContext.getOut();
		try {
			out.print(buffer.toString());
		} catch (IOException e) {
			throw new JspException("LinkButtonTag: could not save data");
		}

		// Runs only after the output is written, so the next use of this instance starts from the
		// defaults.
		dropData();

		return EVAL_PAGE;
	}

	/**
	 * Called by the container when it discards the handler; it uses the same reset as doEndTag.
	 */
	public void release() {
		dropData();
	}

	private void dropData() {
		this.href = null;
		this.target = null;
		this.title = null;
		this.unique = false;
		this.onClick = null;
		this.sBody = null;
		this.rel = null;
		this.width = "125px";
		this.background = "#3366FF";
		this.color = "#FFFFFF";
		this.font = "";
		this.fontSize = "18px";
	}

	/**
	 * With no '?', "page.jsp" becomes "page.jsp?<id>", and "page.jsp?a=1" becomes
	 * "page.jsp?a=1&buttonlinktag=<id>".
	 */
	private String addUnique(String url) {
		StringBuffer buffer = new StringBuffer(url);
		String uniqueId = getUniqueId();

		if (url.indexOf("?") < 0)
			buffer.append("?").append(uniqueId);
		else
			buffer.append("&buttonlinktag=").append(uniqueId);

		return buffer.toString();
	}

	/**
	 * Replaces & < > " and ' with entities so the value stays inside the double-quoted href, for
	 * example "a&b" becomes "a&amp;b".
	 */
	private static String escapeAttribute(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unused")
	private String trim(String s) {
		String result = new String(s);
		while (result.length() > 0) {
			char c = result.charAt(0);

			if ((c != '\r') && (c != '\n') && (c != ' ')) {
				break;
			}
			result = result.substring(1);
		}

		while (result.length() > 0) {
			char c = result.charAt(result.length() - 1);

			if ((c != '\r') && (c != '\n') && (c != ' ')) {
				break;
			}
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	// current time followed by RANDOM_DIGITS random digits from 1 to 9
	private String getUniqueId() {
		synchronized (uniqueIdLock) {
			String id = String.valueOf(System.currentTimeMillis());

			for (int i = 1; i <= RANDOM_DIGITS; i++) {
				// Each digit lies between 1 and 9: nextDouble 0.5 gives 1 + 4.5 = 5.5, which
				// truncates to 5, and values below 1.0 never reach 10.
				id = id + (int) (1.0D + 9.0D * rand.nextDouble());
			}

			return id;
		}
	}
}
