/*
 * Renders an exported report as an A4 PDF and returns its bytes. createPdf parses the reportAsJson
 * parameter with Gson, then writes a heading block of title, queues, agents and period. After that
 * it writes a table of one header row and one row per grid entry. PdfWriter owns the open page's
 * content stream and a y cursor that drops LEADING points per line, starting a new page when the
 * next line would cross the bottom margin. Any IOException is rethrown unchecked.
 */
package com.aldaro.pbx.cc.server.report;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.server.report.ReportCsvCreator.Column;
import com.aldaro.pbx.cc.server.report.ReportCsvCreator.Report4Export;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Draws a report component, as read from <code>reportAsJson</code>, into a PDF document:
 * the PDF twin of {@link ReportCsvCreator}.
 */
public class ReportPDFBoxHelper {
	/**
	 * Measures are in PDF points. With A4 about 595 points wide, the table gets about 515 between
	 * the margins.
	 */
	private static final float MARGIN = 40;
	private static final float FONT_SIZE = 9;
	private static final float TITLE_SIZE = 14;
	private static final float LEADING = 14;
	private static final float CELL_PADDING = 3;
	private static final PDFont FONT = PDType1Font.HELVETICA;
	private static final PDFont BOLD = PDType1Font.HELVETICA_BOLD;

	public static byte[] createPdf(Map params, Gson gson) {
		// params holds String arrays, as a servlet parameter map does. Without reportAsJson this
		// ends in a NullPointerException.
		String rawRequestJson = ((String[]) params.get("reportAsJson"))[0];
		Report4Export report = gson.fromJson(rawRequestJson, Report4Export.class);

		try (PDDocument document = new PDDocument()) {
			PdfWriter writer = new PdfWriter(document);
			// A null report, which Gson gives for an empty or null JSON text, yields a PDF with
			// just the blank first page the writer opened.
			if (report != null) {
				writer.line(BOLD, TITLE_SIZE, report.reportComponentTitle);
				writer.line(FONT, FONT_SIZE, "Queues: " + valueOf(report.queues));
				writer.line(FONT, FONT_SIZE, "Agents: " + valueOf(report.agents));
				writer.line(FONT, FONT_SIZE, "Start: " + valueOf(report.start) + "   End: " + valueOf(report.end)
						+ "   Period: " + valueOf(report.period));
				writer.y -= LEADING;
				if (report.columns != null && report.columns.size() > 0) {
					float[] widths = columnWidths(report.columns);
					List<String> titles = new ArrayList<String>();
					for (Column column : report.columns) {
						titles.add(column.headerTitle);
					}
					writer.row(BOLD, titles, report.columns, widths, true);
					if (report.grid != null && report.grid.data != null) {
						for (LinkedHashMap<String, String> row : report.grid.data) {
							// Cells are matched to columns by position in the map's insertion
							// order, not by key. Extra values are dropped and missing ones are
							// drawn blank.
							writer.row(FONT, new ArrayList<String>(row.values()), report.columns, widths, false);
						}
					}
				}
			}
			// The content stream must be closed before saving, or the last page's drawing would
			// not be complete.
			writer.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("createPdf: " + e.getMessage(), e);
		}
	}

	private static String valueOf(String s) {
		return s == null ? "" : s;
	}

	/** Scales the columns' widths to the width of the page. */
	private static float[] columnWidths(List<Column> columns) {
		float total = 0;
		for (Column column : columns) {
			// A width of 0 or less counts as 100. For example, widths 100, 0 and 300 total 500, so
			// on 515 available points they become about 103, 103 and 309.
			total += column.width > 0 ? column.width : 100;
		}
		float available = PDRectangle.A4.getWidth() - 2 * MARGIN;
		float[] widths = new float[columns.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = (columns.get(i).width > 0 ? columns.get(i).width : 100) * available / total;
		}
		return widths;
	}

	/** Writes lines downwards, starting a new page when one is full. */
	private static class PdfWriter {
		private final PDDocument document;
		private PDPageContentStream stream;
		private float y;

		PdfWriter(PDDocument document) throws IOException {
			this.document = document;
			newPage();
		}

		private void newPage() throws IOException {
			close();
			PDPage page = new PDPage(PDRectangle.A4);
			document.addPage(page);
			stream = new PDPageContentStream(document, page);
			y = PDRectangle.A4.getHeight() - MARGIN;
		}

		private void ensureRoom() throws IOException {
			// Breaks the page when the next baseline would fall below the bottom margin.
			if (y - LEADING < MARGIN) {
				newPage();
			}
		}

		void line(PDFont font, float size, String text) throws IOException {
			ensureRoom();
			y -= LEADING;
			text(font, size, MARGIN, y, valueOf(text));
		}

		void row(PDFont font, List<String> cells, List<Column> columns, float[] widths, boolean header) throws IOException {
			ensureRoom();
			y -= LEADING;
			float x = MARGIN;
			for (int i = 0; i < widths.length; i++) {
				// Text is cut to the column width less the padding on both sides.
				String cell = fit(font, i < cells.size() ? valueOf(cells.get(i)) : "", widths[i] - 2 * CELL_PADDING);
				Column column = columns.get(i);
				String align = header ? column.titleAlign : column.cellAlign;
				// Glyph widths come in thousandths of the font size. Rows always draw at
				// FONT_SIZE, whatever font they are given.
				float textWidth = font.getStringWidth(cell) / 1000 * FONT_SIZE;
				float tx = x + CELL_PADDING;
				if ("right".equalsIgnoreCase(align)) {
					tx = x + widths[i] - CELL_PADDING - textWidth;
				} else if ("center".equalsIgnoreCase(align)) {
					tx = x + (widths[i] - textWidth) / 2;
				}
				text(font, FONT_SIZE, tx, y, cell);
				x += widths[i];
			}
			// Underlines the row 3 points below its baseline, across all its columns.
			stream.moveTo(MARGIN, y - 3);
			stream.lineTo(x, y - 3);
			stream.stroke();
		}

		/** Cuts a cell's text to the width of its column. */
		private String fit(PDFont font, String text, float width) throws IOException {
			String result = text;
			// Drops one character at a time from the end until the text fits. An empty result
			// stops the loop.
			while (!result.isEmpty() && font.getStringWidth(result) / 1000 * FONT_SIZE > width) {
				result = result.substring(0, result.length() - 1);
			}
			return result;
		}

		private void text(PDFont font, float size, float x, float y, String text) throws IOException {
			stream.beginText();
			stream.setFont(font, size);
			stream.newLineAtOffset(x, y);
			stream.showText(text);
			stream.endText();
		}

		void close() throws IOException {
			if (stream != null) {
				stream.close();
				stream = null;
			}
		}
	}
}
