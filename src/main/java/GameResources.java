/**
 * Shared images, label tables, keypad characters and UI state.
 */
public final class GameResources
{
    /**
     * Entries start null and must be filled before being read.
     */
    public static String[] menuLabels = new String[10];
    public static String[] optionLabels = new String[5];
    public static String[] pairLabels = new String[2];
    public static String[] textLabels = new String[36];
    /**
     * The static initializer builds these in declaration order when GameResources is first used.
     */
    public static ImageResource splashImage = new ImageResource("/128x160.png", 0);
    public static ImageResource coverImage = new ImageResource("/caratula_128x160.png", 0);
    public static ImageResource menuBackground = new ImageResource("/menu_fondo.png", 0);
    public static ImageResource menuButtonOff = new ImageResource("/Boton_menu_apagado.png", 0);
    public static ImageResource menuButtonOn = new ImageResource("/Boton_menu_encendido.png", 0);
    public static ImageResource leftButtonOff = new ImageResource("/Boton_izq_apagado.png", 0);
    public static ImageResource rightButtonOff = new ImageResource("/Boton_Der_apagado.png", 0);
    public static ImageResource selectorArrow = new ImageResource("/flecha_selector.png", 0);
    public static ImageResource mascotMenuImage = new ImageResource("/pamela_menu_general.png", 0);
    public static ImageResource userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 1);
    public static ImageResource gridImage = new ImageResource("/Regilla.png", 0);
    public static ImageResource panel03 = new ImageResource("/panel_03_coord_6x22.png", 0);
    public static ImageResource scrollBar = new ImageResource("/barra-scroll-coord_115x96.png", 0);
    public static ImageResource panel02 = new ImageResource("/panel_02_coord_6x83.png", 0);
    public static ImageResource panel01 = new ImageResource("/panel_01_coord_6x20.png", 0);
    public static ImageResource scrollSlider = new ImageResource("/scroll-slider.png", 0);
    public static ImageResource mascotStanding = new ImageResource("/pamela_a_pie.png", 0);
    public static ImageResource optionSelectorArrow = new ImageResource("/flecha_selector_opciones.png", 0);
    public static ImageResource backgroundImages = new ImageResource("/imagenes_fondo.png", 0);
    public static ImageResource image31 = new ImageResource("/imagen31.png", 0);
    public static ImageResource mascotIcon = new ImageResource("/pamela_icono.png", 2);
    public static ImageResource mascotOk = new ImageResource("/pamela_OK.png", 0);
    public static ImageResource mascotFail = new ImageResource("/pamela_fallo.png", 0);
    public static ImageResource markerPoint = new ImageResource("/punto_marcador_prueba.png", 0);
    public static ImageResource bar01 = new ImageResource("/Barra_01.png", 0);
    public static ImageResource bar02 = new ImageResource("/Barra_02.png", 0);
    public static ImageResource bar03 = new ImageResource("/Barra_03.png", 0);
    public static ImageResource rightArrow = new ImageResource("/flecha_Der.png", 0);
    public static ImageResource leftArrow = new ImageResource("/flecha_Izq.png", 0);
    public static ImageResource messagePanel = new ImageResource("/panel_mensage.png", 0);
    /**
     * Each value equals the number in its name; they are declared out of numeric order.
     */
    public static byte screenId20 = 20;
    public static byte screenId21 = 21;
    public static byte screenId26 = 26;
    public static byte screenId25 = 25;
    public static byte screenId24 = 24;
    public static byte screenId22 = 22;
    public static byte screenId23 = 23;
    public static byte screenId27 = 27;
    public static byte screenId28 = 28;
    public static byte screenId29 = 29;
    public static byte screenId19 = 19;
    public static byte screenId18 = 18;
    public static byte screenId17 = 17;
    public static byte screenId16 = 16;
    public static byte screenId15 = 15;
    public static int rangeStart = 0;
    public static int rangeEnd = 9;
    // Multi-tap characters for keypad digits 0-9
    public static final char[][] keypadChars = new char[][]{new char[]{'0'}, new char[]{'1'}, new char[]{'A', 'B', 'C', '2'}, new char[]{'D', 'E', 'F', '3'}, new char[]{'G', 'H', 'I', '4'}, new char[]{'J', 'K', 'L', '5'}, new char[]{'M', 'N', 'O', '\u00d1', '6'}, new char[]{'P', 'Q', 'R', 'S', '7'}, new char[]{'T', 'U', 'V', '8'}, new char[]{'W', 'X', 'Y', 'Z', '9'}};
    public static String spaceText = " ";
    /**
     * Holds up to 100 lines, all null until assigned.
     */
    public static String[] textLines = new String[100];
    /**
     * These start at -1, which is not a valid index into keypadChars or any of its rows.
     */
    public static byte lastKeyIndex = -1;
    public static byte lastCharIndex = -1;
    public static byte lastCursor = -1;
    public static long timerInterval = 10L;
    /**
     * Set apart from currentVoiceChar, which starts as one space, so this 6 is not that buffer's
     * length.
     */
    public static byte currentVoiceCharLength = 6;
    public static StringBuffer currentVoiceChar = new StringBuffer(" ");
    public static int voiceScrollContainerHeight = 0;
    public static int voiceScrollContentHeight = 0;
    public static int voiceScrollY = 0;
    public static int voiceScrollTargetY = 0;
    public static int voiceScrollAnimElapsed = 0;
    public static int voiceScrollMinAnimDuration = 0;
    public static int voiceScrollMaxAnimDuration = 0;
    public static String statusText = "";
    /**
     * These three counters start at 1, not 0.
     */
    public static int levelNumber = 1;
    public static int stageNumber = 1;
    public static int pageNumber = 1;
    public static int correctCount = 0;
    public static int errorCount = 0;
    /**
     * Six entries each, all -1 at start, a value no array index can take.
     */
    public static int[] firstSlots = new int[]{-1, -1, -1, -1, -1, -1};
    public static int[] secondSlots = new int[]{-1, -1, -1, -1, -1, -1};
    public static int[] thirdSlots = new int[]{-1, -1, -1, -1, -1, -1};
    public static int selectedRow = 0;
    public static int selectedColumn = 0;
    public static int rowOffset = 0;
    public static int columnOffset = 0;
    public static boolean enabled = true;
    /**
     * The default 2 is the middle position of the five-entry tables; as an index it picks "50" in
     * percentLabels.
     */
    public static int volumeLevel = 2;
    public static int speedLevel = 2;
    public static int difficultyLevel = 2;
    public static int gridX = 0;
    public static int gridY = 0;
    /**
     * Six columns by ten rows gives 60 cells, so a row-major index runs 0 to 59.
     */
    public static int gridColumns = 6;
    public static int gridRows = 10;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int cursorIndex = 0;
    /**
     * Final fixes only the array reference; code can still overwrite entries such as
     * percentLabels[2].
     */
    public static final String[] percentLabels = new String[]{"0", "25", "50", "75", "100"};
    public static final String[] valueLabels = new String[]{"0", "50", "100", "150", "200"};
    public static final String[] numberLabels = new String[]{"1", "2", "3", "4"};
    public static final String[] stageLabels = new String[]{"Ques", "Conp", "Post"};
}
