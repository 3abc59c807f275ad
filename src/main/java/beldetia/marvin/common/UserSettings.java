package beldetia.marvin.common;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.Properties;

/**
 * Settings of the user, kept as text properties.
 */
public class UserSettings {

    private final Properties properties = new Properties();

    /**
     * @param key the use of the page format (as "view")
     * @return the page format kept under the key, else the default page of the printer
     */
    public PageFormat getPageFormat(String key) {
        // The printer's default page is both the fallback and the base that stored values
        // overwrite.
        PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
        String value = properties.getProperty(key + ".pageFormat");
        if (value != null) {
            // Fields in the order setPageFormat writes them: orientation, width, height, x, y,
            // imageable width, imageable height. Example: "1,612.0,792.0,72.0,72.0,468.0,648.0".
            String[] v = value.split(",");
            Paper paper = new Paper();
            paper.setSize(Double.parseDouble(v[1]), Double.parseDouble(v[2]));
            paper.setImageableArea(Double.parseDouble(v[3]), Double.parseDouble(v[4]),
                    Double.parseDouble(v[5]), Double.parseDouble(v[6]));
            pageFormat.setPaper(paper);
            // A malformed value throws NumberFormatException or ArrayIndexOutOfBoundsException.
            pageFormat.setOrientation(Integer.parseInt(v[0]));
        }
        return pageFormat;
    }

    /**
     * Keeps the orientation, the paper size and the imageable area of the page format under the key.
     */
    public void setPageFormat(PageFormat pageFormat, String key) {
        Paper paper = pageFormat.getPaper();
        properties.setProperty(key + ".pageFormat", pageFormat.getOrientation() + "," + paper.getWidth() + ","
                + paper.getHeight() + "," + paper.getImageableX() + "," + paper.getImageableY() + ","
                + paper.getImageableWidth() + "," + paper.getImageableHeight());
    }
}
