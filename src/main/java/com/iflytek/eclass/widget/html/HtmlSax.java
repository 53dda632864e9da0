/*
 * fromHtml parses the source as a jsoup body fragment and walks the tree depth first, appending to
 * one shared SpannableStringBuilder. Each styled element's new text is wrapped in spans. Images
 * and tables each become one placeholder character that carries the span the ImageGetter returns;
 * table cells are first parsed into TableInfo, with each cell rendered by Android's Html. Block
 * elements get lines of their own.
 */
package com.iflytek.eclass.widget.html;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Turns the HTML of a question (text, line breaks, bold, italic, underline, sub- and superscript,
 * images and tables) into styled text. Images and tables become image spans made by the
 * ImageGetter; a tag not handled here goes to the TagHandler, when there is one.
 */
public class HtmlSax {

	public interface ImageGetter {
		/** The span of an img tag, or null to leave it out; text holds what was parsed so far. */
		ImageSpanEx getImageSpan(SpannableStringBuilder text, Attributes attributes);

		Drawable getDrawable(String source);

		/** The span that shows a whole table, or null to leave it out. */
		ImageSpan tableToImageSpan(TableInfo tableInfo);

		/** The drawable of an image inside a table cell. */
		Drawable getTableDrawable(String source, String width, String height);
	}

	public interface TagHandler {
		void handleTag(boolean opening, String tag, Editable output, Attributes attributes);
	}

	/**
	 * The Unicode object replacement character, the one character an image or table span covers.
	 */
	private static final String OBJECT = "\uFFFC";

	private final ImageGetter imageGetter;
	private final TagHandler tagHandler;
	private final SpannableStringBuilder out = new SpannableStringBuilder();

	private HtmlSax(ImageGetter imageGetter, TagHandler tagHandler) {
		this.imageGetter = imageGetter;
		this.tagHandler = tagHandler;
	}

	public static SpannableStringBuilder fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
		HtmlSax sax = new HtmlSax(imageGetter, tagHandler);
		sax.walkChildren(Jsoup.parseBodyFragment(source).body());
		return sax.out;
	}

	private void walkChildren(Element element) {
		for (Node child : element.childNodes()) {
			if (child instanceof TextNode) {
				out.append(((TextNode) child).text());
			} else if (child instanceof Element) {
				walk((Element) child);
			}
		}
	}

	private void walk(Element element) {
		String tag = element.tagName();
		// Offset where this element's text begins; the style spans below run from here to the end
		// after the children.
		int start = out.length();
		if ("br".equals(tag)) {
			out.append("\n");
		} else if ("img".equals(tag)) {
			ImageSpanEx span = imageGetter.getImageSpan(out, toAttributes(element));
			// A null span appends nothing, so the img leaves no trace in the text.
			appendObject(span);
		} else if ("table".equals(tag)) {
			// Sets the table off on its own line before and after its placeholder.
			newLine();
			appendObject(imageGetter.tableToImageSpan(toTable(element)));
			newLine();
		} else if ("p".equals(tag) || "div".equals(tag) || "li".equals(tag) || tag.matches("h[1-6]")) {
			// "<p>a</p><p>b</p>" gives "a\nb\n", because the second opening newLine finds a
			// newline already there.
			newLine();
			walkChildren(element);
			newLine();
		} else if ("b".equals(tag) || "strong".equals(tag)) {
			walkChildren(element);
			setSpan(new StyleSpan(Typeface.BOLD), start);
		} else if ("i".equals(tag) || "em".equals(tag)) {
			walkChildren(element);
			setSpan(new StyleSpan(Typeface.ITALIC), start);
		} else if ("u".equals(tag)) {
			walkChildren(element);
			setSpan(new UnderlineSpan(), start);
		} else if ("sub".equals(tag) || "sup".equals(tag)) {
			walkChildren(element);
			setSpan("sub".equals(tag) ? new SubscriptSpan() : new SuperscriptSpan(), start);
			// Sub and sup also shrink to 0.8 of the size, on top of the shift.
			setSpan(new RelativeSizeSpan(0.8f), start);
		} else {
			Attributes attributes = toAttributes(element);
			if (tagHandler != null) {
				// The opening and closing calls get the same attributes; between them out grows by
				// the children's text.
				tagHandler.handleTag(true, tag, out, attributes);
			}
			walkChildren(element);
			if (tagHandler != null) {
				tagHandler.handleTag(false, tag, out, attributes);
			}
		}
	}

	private void appendObject(Object span) {
		if (span != null) {
			int start = out.length();
			out.append(OBJECT);
			out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void setSpan(Object span, int start) {
		// An element with no text gets no span, so <b></b> adds nothing.
		if (out.length() > start) {
			out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void newLine() {
		// Adds no newline at the very start, and never two in a row.
		if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
			out.append("\n");
		}
	}

	private static Attributes toAttributes(Element element) {
		AttributesImpl attributes = new AttributesImpl();
		for (Attribute attribute : element.attributes()) {
			// Each jsoup attribute becomes a CDATA attribute with no namespace, its key serving as
			// both local and qualified name.
			attributes.addAttribute("", attribute.getKey(), attribute.getKey(), "CDATA", attribute.getValue());
		}
		return attributes;
	}

	private TableInfo toTable(Element table) {
		TableInfo tableInfo = new TableInfo();
		int trIndex = 0;
		for (Element tr : table.select("tr")) {
			// Skips a row when the first table found from its ancestors is not this one, which
			// leaves out the rows of tables nested in its cells.
			if (tr.parents().select("table").first() != table) {
				continue;
			}
			TrInfo trInfo = new TrInfo();
			int tdIndex = 0;
			for (Element td : tr.children()) {
				if (!"td".equals(td.tagName()) && !"th".equals(td.tagName())) {
					continue;
				}
				final Element cell = td;
				CharSequence text = Html.fromHtml(td.html(), new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						// Picks the last img in the cell whose src matches, falling back to the
						// cell's first img with a src; width and height are null only when there
						// is no such img.
						Element img = cell.select("img[src]").first();
						for (Element e : cell.select("img[src]")) {
							if (source.equals(e.attr("src"))) {
								img = e;
							}
						}
						return imageGetter.getTableDrawable(source, img == null ? null : img.attr("width"),
								img == null ? null : img.attr("height"));
					}
				}, null);
				// Missing or non-numeric colspan and rowspan default to 1 and width to 0; tdIndex
				// counts only td and th children.
				trInfo.getTds().add(new TdInfo(text, trIndex, tdIndex, toInt(td.attr("colspan"), 1),
						toInt(td.attr("rowspan"), 1), toInt(td.attr("width"), 0)));
				tdIndex++;
			}
			tableInfo.getTrs().add(trInfo);
			trIndex++;
		}
		return tableInfo;
	}

	private static int toInt(String value, int defaultValue) {
		try {
			// Strips a px suffix first, so "120px" gives 120; an empty attribute fails to parse
			// and yields the default.
			return Integer.parseInt(value.replace("px", "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
