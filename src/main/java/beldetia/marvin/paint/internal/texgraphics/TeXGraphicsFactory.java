package beldetia.marvin.paint.internal.texgraphics;

/**
 * Creates the text graphics of a configuration.
 */
public final class TeXGraphicsFactory {

    private TeXGraphicsFactory() {
    }

    public static TeXGraphics getTeXGraphics(TeXGraphicsConfiguration configuration) {
        // Every call lays the text out anew; nothing is cached.
        return new TeXGraphics(configuration);
    }
}
