/**
 * Shared images, label tables, keypad characters and UI state.
 */
public final class GameResources
{
    /**
     * Label tables are fixed-size and start with every slot null, so each entry must be filled
     * before it is drawn: ten menu, five option, two profile and thirty-six text entries.
     */
    public static String[] menuLabels = new String[10];
    public static String[] optionLabels = new String[5];
    public static String[] profileLabels = new String[2];
    public static String[] textLabels = new String[36];
    /**
     * Every image below is built once, in declaration order, when the class is first initialized.
     * The fields are static but not final, so any code can swap an image for every screen at once.
     */
    public static ImageResource splashImage = new ImageResource("/128x160.png", 0);
    public static ImageResource caratulaImage = new ImageResource("/caratula_128x160.png", 0);
    public static ImageResource menuBackground = new ImageResource("/menu_fondo.png", 0);
    public static ImageResource menuButtonOff = new ImageResource("/Boton_menu_apagado.png", 0);
    public static ImageResource menuButtonOn = new ImageResource("/Boton_menu_encendido.png", 0);
    public static ImageResource leftButtonOff = new ImageResource("/Boton_izq_apagado.png", 0);
    public static ImageResource rightButtonOff = new ImageResource("/Boton_Der_apagado.png", 0);
    public static ImageResource selectorArrow = new ImageResource("/flecha_selector.png", 0);
    public static ImageResource menuPortraitImage = new ImageResource("/pamela_menu_general.png", 0);
    /**
     * This image passes 1 as its second argument and avatarSprite passes 2, while every other
     * image passes 0.
     */
    public static ImageResource userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 1);
    public static ImageResource gridImage = new ImageResource("/Regilla.png", 0);
    public static ImageResource panel03Image = new ImageResource("/panel_03_coord_6x22.png", 0);
    public static ImageResource scrollBarImage = new ImageResource("/barra-scroll-coord_115x96.png", 0);
    public static ImageResource panel02Image = new ImageResource("/panel_02_coord_6x83.png", 0);
    public static ImageResource panel01Image = new ImageResource("/panel_01_coord_6x20.png", 0);
    public static ImageResource scrollSlider = new ImageResource("/scroll-slider.png", 0);
    public static ImageResource topBannerImage = new ImageResource("/pamela_a_pie.png", 0);
    public static ImageResource optionsSelectorArrow = new ImageResource("/flecha_selector_opciones.png", 0);
    public static ImageResource backgroundImages = new ImageResource("/imagenes_fondo.png", 0);
    public static ImageResource topicImage = new ImageResource("/imagen31.png", 0);
    public static ImageResource avatarSprite = new ImageResource("/pamela_icono.png", 2);
    public static ImageResource okImage = new ImageResource("/pamela_OK.png", 0);
    public static ImageResource failImage = new ImageResource("/pamela_fallo.png", 0);
    public static ImageResource markerPointImage = new ImageResource("/punto_marcador_prueba.png", 0);
    public static ImageResource bar01Image = new ImageResource("/Barra_01.png", 0);
    public static ImageResource bar02Image = new ImageResource("/Barra_02.png", 0);
    public static ImageResource bar03Image = new ImageResource("/Barra_03.png", 0);
    public static ImageResource rightArrowImage = new ImageResource("/flecha_Der.png", 0);
    public static ImageResource leftArrowImage = new ImageResource("/flecha_Izq.png", 0);
    public static ImageResource messagePanelImage = new ImageResource("/panel_mensage.png", 0);
    /**
     * Number of the text file each screen reads; they are declared out of numeric order.
     */
    public static byte introTopic = 20;
    /**
     * The fifteen topic numbers run from 15 to 29 with no repeats, so no two screens share a text
     * file, and each value fits in a byte.
     */
    public static byte mainMenuTopic = 21;
    public static byte gameMenuTopic = 26;
    public static byte profileMenuTopic = 25;
    public static byte trainingMenuTopic = 24;
    public static byte statisticsMenuTopic = 22;
    public static byte soundMenuTopic = 23;
    public static byte extrasMenuTopic = 27;
    public static byte extrasFirstTopic = 28;
    public static byte extrasSecondTopic = 29;
    public static byte profileSummaryTopic = 19;
    public static byte resultFirstTopic = 18;
    public static byte resultSecondTopic = 17;
    public static byte categoryTopic = 16;
    public static byte profileTopic = 15;
    public static int emptyRecordCount = 0;
    /**
     * The cap of 9 is a plain mutable int, not a constant, so code can change it at run time.
     */
    public static int maxProfileRecords = 9;
    // Multi-tap characters for keypad digits 0-9
    public static final char[][] keypadChars = new char[][]{new char[]{'0'}, new char[]{'1'}, new char[]{'A', 'B', 'C', '2'}, new char[]{'D', 'E', 'F', '3'}, new char[]{'G', 'H', 'I', '4'}, new char[]{'J', 'K', 'L', '5'}, new char[]{'M', 'N', 'O', '\u00d1', '6'}, new char[]{'P', 'Q', 'R', 'S', '7'}, new char[]{'T', 'U', 'V', '8'}, new char[]{'W', 'X', 'Y', 'Z', '9'}};
    /**
     * Starts as a single space rather than an empty string.
     */
    public static String profileData = " ";
    /**
     * Room for 100 question lines, all null until filled.
     */
    public static String[] questionLines = new String[100];
    /**
     * These three start at -1, which is not a valid index into keypadChars or any of its rows. As
     * bytes, they can only hold values from -128 to 127.
     */
    public static byte lastKeypadKey = -1;
    public static byte keypadCharIndex = -1;
    public static byte nameCursor = -1;
    public static long lastKeyTime = 10L;
    /**
     * The longest name in letters. nameBuffer starts as one space, so this 6 is not that buffer's
     * length.
     */
    public static byte nameMaxLength = 6;
    public static StringBuffer nameBuffer = new StringBuffer(" ");
    /**
     * The four per-level scores, the running score and the correct-answer count all start at 0.
     */
    public static int levelOneScore = 0;
    public static int levelTwoScore = 0;
    public static int levelThreeScore = 0;
    public static int levelFourScore = 0;
    public static int score = 0;
    public static int correctAnswers = 0;
    public static int profileRecordIndex = 0;
    public static String nameInput = "";
    /**
     * userLevel, currentRound and questionNumber start at 1, not 0, so they count from one.
     */
    public static int userLevel = 1;
    public static int currentRound = 1;
    public static int questionNumber = 1;
    public static int chartTick = 0;
    public static int yLabelCount = 0;
    /**
     * Each round keeps six slots preset to -1, a value no array index can take, beside a used
     * counter that starts at 0. The arrays hold six entries, so indexing one above 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] roundOneAsked = new int[]{-1, -1, -1, -1, -1, -1};
    public static int[] roundTwoAsked = new int[]{-1, -1, -1, -1, -1, -1};
    public static int[] roundThreeAsked = new int[]{-1, -1, -1, -1, -1, -1};
    public static int roundOneUsed = 0;
    public static int roundTwoUsed = 0;
    public static int roundThreeUsed = 0;
    public static int barOneHeight = 0;
    public static boolean actionEnabled = true;
    /**
     * Each bar is drawn at half its height first, then in full, as its divisor drops from 2 to 1.
     */
    public static int barOneDivisor = 2;
    public static int barTwoDivisor = 2;
    public static int barThreeDivisor = 2;
    public static int barTwoHeight = 0;
    public static int barThreeHeight = 0;
    /**
     * The chart loops count the x labels from 6 and the points from 10.
     */
    public static int xLabelCount = 6;
    public static int chartPointCount = 10;
    /**
     * There is one correct-answer count for each of the three rounds, matching the three asked
     * arrays and the three bars.
     */
    public static int roundOneCorrect = 0;
    public static int roundTwoCorrect = 0;
    public static int roundThreeCorrect = 0;
    /**
     * Final fixes only the array reference; code can still overwrite entries such as
     * barYLabels[2].
     */
    public static final String[] barYLabels = new String[]{"0", "25", "50", "75", "100"};
    /**
     * chartYLabels steps by 50 up to 200, while barYLabels steps by 25 up to 100, and each has
     * five entries. chartXLabels has four entries and barXLabels three, one per bar.
     */
    public static final String[] chartYLabels = new String[]{"0", "50", "100", "150", "200"};
    public static final String[] chartXLabels = new String[]{"1", "2", "3", "4"};
    public static final String[] barXLabels = new String[]{"Ques", "Conp", "Post"};
}
