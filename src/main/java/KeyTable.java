/**
 * Holds mutable static screen positions for the topic image, both arrows, the chart, the three
 * bars sharing barY, and the scroll slider, plus line spacing and a frame delay.
 */
public final class KeyTable {
    public static int topicImageX = 70;
    public static int topicImageY = 30;
    public static int rightArrowX = 105;
    public static int rightArrowY = 98;
    public static int leftArrowX = 100;
    public static int leftArrowY = 98;
    public static int chartX = 0;
    public static int chartY = 247;
    public static int barOneX = 38;
    public static int barTwoX = 65;
    public static int barThreeX = 95;
    public static int barY = 250;
    public static int sliderTopY = 97;
    public static int lineSpacing = 15;
    public static int frameDelay = 100;
}
