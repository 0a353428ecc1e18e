package id.jallelin.jallelin.Helpers;

public class WebViewHelper
{
    /**
     * Wraps an HTML fragment in a page as wide as the device, in which images and iframes, such as
     * a video's half-page-image, shrink to that width.
     */
    public static String transform(String html)
    {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;word-wrap:break-word;}"
                + "img,iframe{max-width:100%;height:auto;}"
                + "iframe.half-page-image{width:100%;height:56vw;}</style>"
                + "</head><body>" + html + "</body></html>";
    }
}
