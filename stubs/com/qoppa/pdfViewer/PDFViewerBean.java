/*
 * Stand-in for the Qoppa PDF viewer library, which is not served: the members
 * ReportPanel calls. It hands the PDF to PDFBox and shows its pages, with a
 * list of the pages beside them.
 */
package com.qoppa.pdfViewer;

import com.qoppa.pdf.PDFException;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFViewerBean extends JPanel {
	private final PDFToolbar toolbar = new PDFToolbar();
	private final Box pages = Box.createVerticalBox();
	private final JList<String> pageList = new JList<String>();
	private final JScrollPane pageScroll = new JScrollPane(pages);
	private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(pageList), pageScroll) {
		@Override
		public void setDividerLocation(double proportion) {
			// before the split is laid out a proportion would hide the page list
			if (getWidth() > 0) super.setDividerLocation(proportion);
			else setDividerLocation(100);
		}
	};
	private static final float ZOOM = 1.25f;

	public PDFViewerBean() {
		super(new BorderLayout());
		add(split, BorderLayout.CENTER);
		pageScroll.getVerticalScrollBar().setUnitIncrement(16);
		pageList.addListSelectionListener(e -> {
			int i = pageList.getSelectedIndex();
			if (i >= 0 && 2 * i < pages.getComponentCount())
				pages.scrollRectToVisible(pages.getComponent(2 * i).getBounds());
		});
	}

	public PDFToolbar getToolbar() {
		return toolbar;
	}

	public void clearDocument() {
		pages.removeAll();
		pageList.setListData(new String[0]);
	}

	/** Reads the whole PDF from the stream and shows its pages. */
	public void loadPDF(InputStream in) throws PDFException {
		try (PDDocument document = PDDocument.load(in)) {
			PDFRenderer renderer = new PDFRenderer(document);
			String[] names = new String[document.getNumberOfPages()];
			for (int i = 0; i < names.length; i++) {
				BufferedImage image = renderer.renderImageWithDPI(i, 72 * ZOOM);
				JLabel page = new JLabel(new ImageIcon(image));
				page.setAlignmentX(0.5f);
				pages.add(page);
				pages.add(Box.createVerticalStrut(8));
				names[i] = "Page " + (i + 1);
			}
			pageList.setListData(names);
		} catch (IOException e) {
			throw new PDFException("Can't read the PDF: " + e.getMessage(), e);
		}
	}

	public void setSplitVisible(boolean visible, boolean pagesVisible) {
		split.getLeftComponent().setVisible(visible && pagesVisible);
	}

	public JSplitPane getSplitPane() {
		return split;
	}

	/** The pages keep their zoom: only the layout is refreshed. */
	public void setZoomMode(int mode) {
		revalidate();
		repaint();
	}
}
