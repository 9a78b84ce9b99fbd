/**
 * Holds the per-level track tables and, for one chosen level, turns them into polygonal zones that
 * cars are tested against on every move. The constructor takes the level's boundary vertices and
 * builds each Zone from its links row, which gives the zone's corner indices, each edge's kind and
 * an optional neighbouring zone; it then stores each edge's midpoint and normal, and loads the
 * level's segment route and waypoints. A move enters through resolveMove: applyMove stores the
 * current segment's checkpoint edge and the line of travel in shared fields, then collideWithZone
 * tests the requested position against the car's zone. When the checkpoint edge is crossed it
 * advances segments, laps and best times, and it either snaps a grounded car onto the nearest
 * crossed wall or hands the move to a linked neighbouring zone. findZone, isNearWaypoint and
 * isNearZone answer position queries against the same data.
 */
public final class Course {
    /**
     * Every per-level table in this class is indexed by the level number 0 to 5, and each has six
     * top-level entries in the same level order.
     */
    static final String[] levelNames = {
            "Zone-8", "Angles", "Pool", "icefall", "Bounce", "Horizon"
    };
    static final boolean[] lockedAtStart = {
            false, true, false, true, true, true
    };
    /**
     * A separate array that starts with the same values as lockedAtStart, so changing an entry
     * here leaves the starting flags intact.
     */
    static boolean[] locked = {
            false, true, false, true, true, true
    };
    /**
     * Best lap time per level, where 0 means no time has been recorded yet.
     */
    static long[] bestTimes = {0L, 0L, 0L, 0L, 0L, 0L};
    static long[] runTimes  = {0L, 0L, 0L, 0L, 0L, 0L};

    public int level = 0;
    /**
     * Holds the row array of paths[level] itself, not a copy, so writing into it changes the
     * static table for every later Course of that level.
     */
    public float[][] waypoints;
    public int waypointCount = 0;
    /**
     * Like waypoints, this is the shared row of segmentRoutes[level], not a copy.
     */
    public int[][] segments;
    public int segmentCount = 0;

    /**
     * One zone per links[level] row, and a zone's index equals its position here. collideWithZone
     * relies on this when it follows an edge's field 5 and when it stores v.zoneIndex.
     */
    private Zone[] zones;
    /**
     * Vertex coordinates for the level. Zones keep indices into this array, not coordinates.
     */
    private float[][] boundary;

    /**
     * Total checkpoint crossings for the race, segmentCount times maxLaps. A car is marked
     * finished once segmentsPassed goes above it.
     */
    public int lapCount = 1;
    /**
     * Per-move scratch state. applyMove fills these from the car's current segment before
     * collideWithZone runs, and recursive calls into neighbouring zones see the same values, so
     * the checkpoint counts in whichever zone the move is tested.
     */
    int hitZone, hitEdge, hitTarget;
    /**
     * Coefficients of the car's line of travel. They are set in applyMove and read by
     * collideWithZone to intersect that line with crossed edges, so they are valid only during one
     * move.
     */
    float lineA, lineB, lineC;
    /**
     * Set when a tested zone has no crossed edge. applyMove clears it before each move and turns
     * it into v.offTrack.
     */
    boolean missed = false;

    public static final int[] maxLaps = {3, 3, 3, 3, 3, 3};
    /**
     * Each level is a flat list of x,y vertices that links rows refer to by position. Inserting or
     * reordering a vertex therefore shifts every zone that uses a later index.
     */
    public static final float[][][] boundaries = {
            {{-565.0f,565.0f},{25.0f,565.0f},{25.0f,25.0f},{565.0f,25.0f},{565.0f,-565.0f},{-25.0f,-565.0f},{-25.0f,-25.0f},{-565.0f,-25.0f},{-515.0f,515.0f},{-25.0f,515.0f},{-25.0f,25.0f},{-515.0f,25.0f},{25.0f,-25.0f},{515.0f,-25.0f},{515.0f,-515.0f},{25.0f,-515.0f}},
            {{-565.0f,565.0f},{-215.0f,565.0f},{-215.0f,385.0f},{35.0f,385.0f},{35.0f,565.0f},{385.0f,565.0f},{385.0f,-145.0f},{85.0f,-145.0f},{85.0f,-325.0f},{-95.0f,-325.0f},{-95.0f,-505.0f},{-275.0f,-505.0f},{-275.0f,-685.0f},{-565.0f,-685.0f},{-515.0f,515.0f},{-265.0f,515.0f},{-265.0f,335.0f},{85.0f,335.0f},{85.0f,515.0f},{335.0f,515.0f},{335.0f,-95.0f},{35.0f,-95.0f},{35.0f,-275.0f},{-145.0f,-275.0f},{-145.0f,-455.0f},{-325.0f,-455.0f},{-325.0f,-635.0f},{-515.0f,-635.0f},{-565.0f,-60.0f},{-515.0f,-60.0f}},
            {{35.0f,565.0f},{385.0f,565.0f},{385.0f,-385.0f},{-265.0f,-385.0f},{-265.0f,-85.0f},{-565.0f,-85.0f},{-565.0f,265.0f},{35.0f,265.0f},{85.0f,515.0f},{335.0f,515.0f},{335.0f,-335.0f},{-215.0f,-335.0f},{-215.0f,-35.0f},{-515.0f,-35.0f},{-515.0f,215.0f},{85.0f,215.0f},{335.0f,90.0f},{385.0f,90.0f}},
            {{-270.0f,570.0f},{90.0f,570.0f},{90.0f,270.0f},{690.0f,270.0f},{690.0f,-450.0f},{-570.0f,-450.0f},{-570.0f,-90.0f},{-270.0f,-90.0f},{-210.0f,510.0f},{30.0f,510.0f},{30.0f,210.0f},{630.0f,210.0f},{630.0f,-390.0f},{-510.0f,-390.0f},{-510.0f,-150.0f},{-210.0f,-150.0f},{60.0f,-390.0f},{60.0f,-450.0f}},
            {{-565.0f,565.0f},{-215.0f,565.0f},{-215.0f,265.0f},{445.0f,265.0f},{445.0f,-445.0f},{-215.0f,-445.0f},{-215.0f,-745.0f},{-565.0f,-745.0f},{-565.0f,-395.0f},{-265.0f,-395.0f},{-265.0f,215.0f},{-565.0f,215.0f},{-515.0f,515.0f},{-265.0f,515.0f},{-265.0f,265.0f},{-515.0f,265.0f},{-215.0f,215.0f},{395.0f,215.0f},{395.0f,-395.0f},{-215.0f,-395.0f},{-515.0f,-445.0f},{-265.0f,-445.0f},{-265.0f,-695.0f},{-515.0f,-695.0f}},
            {{-265.0f,565.0f},{85.0f,565.0f},{85.0f,215.0f},{-215.0f,215.0f},{-215.0f,85.0f},{625.0f,85.0f},{625.0f,-265.0f},{25.0f,-265.0f},{25.0f,-445.0f},{-385.0f,-445.0f},{-385.0f,-265.0f},{-565.0f,-265.0f},{-565.0f,265.0f},{-265.0f,265.0f},{-215.0f,515.0f},{35.0f,515.0f},{35.0f,265.0f},{-215.0f,265.0f},{-515.0f,215.0f},{-265.0f,215.0f},{-265.0f,35.0f},{575.0f,35.0f},{575.0f,-215.0f},{-25.0f,-215.0f},{-25.0f,-395.0f},{-335.0f,-395.0f},{-335.0f,-215.0f},{-515.0f,-215.0f},{205.0f,85.0f},{205.0f,35.0f}}
    };
    public static final float[][][] pickups = {
            // Zone-8
            {{-10.0f,-40.0f},{10.0f,-60.0f},{-10.0f,-80.0f},{10.0f,-100.0f},{-10.0f,-120.0f}},
            // Angles
            {{-550.0f,-70.0f},{-530.0f,-90.0f},{-550.0f,-110.0f},{-530.0f,-130.0f},{-550.0f,-150.0f}},
            // Pool
            {{350.0f,80.0f},{370.0f,60.0f},{350.0f,40.0f},{370.0f,20.0f},{350.0f,0.0f}},
            // icefall
            {{70.0f,-430.0f},{90.0f,-410.0f},{110.0f,-430.0f},{130.0f,-410.0f},{150.0f,-430.0f}},
            // Bounce
            {{-205.0f,230.0f},{-185.0f,250.0f},{-165.0f,230.0f},{-145.0f,250.0f},{-125.0f,230.0f}},
            // Horizon
            {{215.0f,50.0f},{235.0f,70.0f},{255.0f,50.0f},{275.0f,70.0f},{295.0f,50.0f}}
    };
    public static final float[] startAngles = {
            90.0f, 90.0f, 90.0f, 180.0f, 180.0f, 180.0f
    };

    /**
     * Ordered checkpoint list per level, with each entry giving {zone index, edge index} of the
     * edge whose crossing advances the car. Four-value entries add a segment to jump to and an id
     * for shortcutId, both used only when the car is on the ground. For example, Zone-8 entry 4,
     * {6,2,1,1}, moves a grounded car from segment 4 to segment 1 and subtracts 3 from
     * segmentsPassed.
     */
    public static final int[][][] segmentRoutes = {
            // Zone-8
            {{5,2},{1,0},{0,0},{8,0},{6,2,1,1},{2,2},{3,2},{4,2}},
            // Angles
            {{13,2},{14,2},{0,2},{1,2},{2,2},{3,2},{4,2},{5,2},{6,2},{7,2},{8,2},{9,2},{10,2},{11,2},{12,2}},
            // Pool
            {{2,0},{1,0},{0,0},{8,0},{7,0},{6,0},{5,0},{4,0},{3,0}},
            // icefall
            {{4,2},{5,2},{6,2},{7,2},{8,2},{0,2},{1,2},{2,2},{3,2}},
            // Bounce
            {{5,0},{2,2},{3,2},{0,2},{4,3,1,1},{8,0},{11,2},{12,2},{13,2},{9,2,6,12},{7,0},{6,0}},
            // Horizon
            {{7,0},{6,0},{5,0},{3,2},{0,2},{1,2},{4,0,3,4},{15,0},{14,0},{13,0},{12,0},{11,0},{10,0},{9,0},{8,0}}
    };

    private float pointTolerance = 25.0f;  // waypoint detection radius
    private float zoneTolerance  = 50.0f;  // zone/checkpoint detection radius

    static int KIND_START = 0;
    static int KIND_EDGE  = 1;
    static int KIND_BEND  = 2;
    static int KIND_GOAL  = 3;
    static int KIND_SPLIT = 4;
    static int KIND_MERGE = 5;
    static int KIND_JUMP  = 6;
    static int KIND_CHECK = 7;

    /**
     * Waypoint rows of four floats. Only the first two, x and y, are read here, by isNearWaypoint.
     */
    public static final float[][][] paths = {
            // Zone-8
            {{0.0f,0.0f,0.0f,-1.0f},{15.0f,415.0f,1.0f,10.0f},{-20.0f,520.0f,1.0f,10.0f},{-125.0f,550.0f,0.0f,-1.0f},{-415.0f,555.0f,1.0f,10.0f},{-520.0f,520.0f,1.0f,10.0f},{-550.0f,415.0f,0.0f,-1.0f},{-555.0f,125.0f,1.0f,10.0f},{-520.0f,20.0f,1.0f,10.0f},{-415.0f,-10.0f,0.0f,-1.0f},{60.0f,0.0f,0.0f,-1.0f},{415.0f,15.0f,1.0f,10.0f},{520.0f,-20.0f,1.0f,10.0f},{550.0f,-125.0f,0.0f,-1.0f},{555.0f,-415.0f,1.0f,10.0f},{520.0f,-520.0f,1.0f,10.0f},{415.0f,-550.0f,0.0f,-1.0f},{125.0f,-555.0f,1.0f,10.0f},{20.0f,-520.0f,1.0f,10.0f},{-10.0f,-415.0f,0.0f,-1.0f}},
            // Angles
            {{-540.0f,-60.0f,0.0f,-1.0f},{-555.0f,415.0f,1.0f,10.0f},{-520.0f,520.0f,1.0f,10.0f},{-415.0f,550.0f,0.0f,-1.0f},{-315.0f,555.0f,1.0f,10.0f},{-260.0f,520.0f,1.0f,10.0f},{-245.0f,465.0f,0.0f,-1.0f},{-240.0f,435.0f,1.0f,10.0f},{-220.0f,380.0f,1.0f,10.0f},{-115.0f,350.0f,0.0f,-1.0f},{-65.0f,345.0f,1.0f,10.0f},{40.0f,380.0f,1.0f,10.0f},{55.0f,435.0f,0.0f,-1.0f},{60.0f,465.0f,1.0f,10.0f},{80.0f,520.0f,1.0f,10.0f},{185.0f,550.0f,0.0f,-1.0f},{235.0f,555.0f,1.0f,10.0f},{340.0f,520.0f,1.0f,10.0f},{370.0f,415.0f,0.0f,-1.0f},{375.0f,5.0f,1.0f,10.0f},{340.0f,-100.0f,1.0f,10.0f},{285.0f,-115.0f,0.0f,-1.0f},{185.0f,-105.0f,1.0f,10.0f},{80.0f,-140.0f,1.0f,10.0f},{65.0f,-195.0f,0.0f,-1.0f},{60.0f,-225.0f,1.0f,10.0f},{40.0f,-280.0f,1.0f,10.0f},{-15.0f,-295.0f,0.0f,-1.0f},{-45.0f,-300.0f,1.0f,10.0f},{-100.0f,-320.0f,1.0f,10.0f},{-115.0f,-375.0f,0.0f,-1.0f},{-120.0f,-405.0f,1.0f,10.0f},{-140.0f,-460.0f,1.0f,10.0f},{-195.0f,-475.0f,0.0f,-1.0f},{-225.0f,-480.0f,1.0f,10.0f},{-280.0f,-500.0f,1.0f,10.0f},{-295.0f,-555.0f,0.0f,-1.0f},{-300.0f,-585.0f,1.0f,10.0f},{-320.0f,-640.0f,1.0f,10.0f},{-425.0f,-670.0f,0.0f,-1.0f},{-465.0f,-675.0f,1.0f,10.0f},{-520.0f,-640.0f,1.0f,10.0f},{-535.0f,-585.0f,0.0f,-1.0f}},
            // Pool
            {{360.0f,90.0f,0.0f,-1.0f},{375.0f,415.0f,1.0f,10.0f},{340.0f,520.0f,1.0f,10.0f},{235.0f,550.0f,0.0f,-1.0f},{185.0f,555.0f,1.0f,10.0f},{80.0f,520.0f,1.0f,10.0f},{65.0f,465.0f,0.0f,-1.0f},{75.0f,365.0f,1.0f,10.0f},{40.0f,260.0f,1.0f,10.0f},{-65.0f,230.0f,0.0f,-1.0f},{-415.0f,255.0f,1.0f,10.0f},{-520.0f,220.0f,1.0f,10.0f},{-550.0f,115.0f,0.0f,-1.0f},{-555.0f,65.0f,1.0f,10.0f},{-520.0f,-40.0f,1.0f,10.0f},{-465.0f,-55.0f,0.0f,-1.0f},{-365.0f,-45.0f,1.0f,10.0f},{-260.0f,-80.0f,1.0f,10.0f},{-245.0f,-135.0f,0.0f,-1.0f},{-255.0f,-235.0f,1.0f,10.0f},{-220.0f,-340.0f,1.0f,10.0f},{-115.0f,-370.0f,0.0f,-1.0f},{235.0f,-375.0f,1.0f,10.0f},{340.0f,-340.0f,1.0f,10.0f},{370.0f,-235.0f,0.0f,-1.0f}},
            // icefall
            {{60.0f,-420.0f,0.0f,-1.0f},{-410.0f,-430.0f,1.0f,10.0f},{-515.0f,-395.0f,1.0f,10.0f},{-545.0f,-290.0f,0.0f,-1.0f},{-550.0f,-250.0f,1.0f,10.0f},{-515.0f,-145.0f,1.0f,10.0f},{-460.0f,-130.0f,0.0f,-1.0f},{-370.0f,-130.0f,1.0f,10.0f},{-265.0f,-95.0f,1.0f,10.0f},{-235.0f,10.0f,0.0f,-1.0f},{-250.0f,410.0f,1.0f,10.0f},{-215.0f,515.0f,1.0f,10.0f},{-110.0f,545.0f,0.0f,-1.0f},{-70.0f,550.0f,1.0f,10.0f},{35.0f,515.0f,1.0f,10.0f},{50.0f,460.0f,0.0f,-1.0f},{50.0f,370.0f,1.0f,10.0f},{85.0f,265.0f,1.0f,10.0f},{190.0f,235.0f,0.0f,-1.0f},{530.0f,250.0f,1.0f,10.0f},{635.0f,215.0f,1.0f,10.0f},{665.0f,110.0f,0.0f,-1.0f},{670.0f,-290.0f,1.0f,10.0f},{635.0f,-395.0f,1.0f,10.0f},{530.0f,-425.0f,0.0f,-1.0f}},
            // Bounce
            {{-215.0f,240.0f,0.0f,-1.0f},{-415.0f,225.0f,1.0f,10.0f},{-520.0f,260.0f,1.0f,10.0f},{-550.0f,365.0f,0.0f,-1.0f},{-555.0f,415.0f,1.0f,10.0f},{-520.0f,520.0f,1.0f,10.0f},{-415.0f,550.0f,0.0f,-1.0f},{-365.0f,555.0f,1.0f,10.0f},{-260.0f,520.0f,1.0f,10.0f},{-230.0f,415.0f,0.0f,-1.0f},{-240.0f,185.0f,0.0f,-1.0f},{-240.0f,-395.0f,0.0f,-1.0f},{-225.0f,-595.0f,1.0f,10.0f},{-260.0f,-700.0f,1.0f,10.0f},{-365.0f,-730.0f,0.0f,-1.0f},{-415.0f,-735.0f,1.0f,10.0f},{-520.0f,-700.0f,1.0f,10.0f},{-550.0f,-595.0f,0.0f,-1.0f},{-555.0f,-545.0f,1.0f,10.0f},{-520.0f,-440.0f,1.0f,10.0f},{-415.0f,-410.0f,0.0f,-1.0f},{-185.0f,-420.0f,0.0f,-1.0f},{295.0f,-435.0f,1.0f,10.0f},{400.0f,-400.0f,1.0f,10.0f},{430.0f,-295.0f,0.0f,-1.0f},{435.0f,115.0f,1.0f,10.0f},{400.0f,220.0f,1.0f,10.0f},{295.0f,250.0f,0.0f,-1.0f}},
            // Horizon
            {{205.0f,60.0f,0.0f,-1.0f},{-115.0f,45.0f,1.0f,10.0f},{-220.0f,80.0f,1.0f,10.0f},{-250.0f,185.0f,0.0f,-1.0f},{-255.0f,415.0f,1.0f,10.0f},{-220.0f,520.0f,1.0f,10.0f},{-115.0f,550.0f,0.0f,-1.0f},{-65.0f,555.0f,1.0f,10.0f},{40.0f,520.0f,1.0f,10.0f},{70.0f,415.0f,0.0f,-1.0f},{75.0f,365.0f,1.0f,10.0f},{40.0f,260.0f,1.0f,10.0f},{-65.0f,230.0f,0.0f,-1.0f},{-295.0f,240.0f,0.0f,-1.0f},{-415.0f,255.0f,1.0f,10.0f},{-520.0f,220.0f,1.0f,10.0f},{-550.0f,115.0f,0.0f,-1.0f},{-555.0f,-115.0f,1.0f,10.0f},{-520.0f,-220.0f,1.0f,10.0f},{-465.0f,-235.0f,0.0f,-1.0f},{-435.0f,-240.0f,1.0f,10.0f},{-380.0f,-260.0f,1.0f,10.0f},{-365.0f,-315.0f,0.0f,-1.0f},{-360.0f,-345.0f,1.0f,10.0f},{-340.0f,-400.0f,1.0f,10.0f},{-235.0f,-430.0f,0.0f,-1.0f},{-125.0f,-435.0f,1.0f,10.0f},{-20.0f,-400.0f,1.0f,10.0f},{-5.0f,-345.0f,0.0f,-1.0f},{0.0f,-315.0f,1.0f,10.0f},{20.0f,-260.0f,1.0f,10.0f},{125.0f,-230.0f,0.0f,-1.0f},{475.0f,-255.0f,1.0f,10.0f},{580.0f,-220.0f,1.0f,10.0f},{610.0f,-115.0f,0.0f,-1.0f},{615.0f,-65.0f,1.0f,10.0f},{580.0f,40.0f,1.0f,10.0f},{475.0f,70.0f,0.0f,-1.0f}}
    };

    // -- connections per zone --
    public static final int[][][][] links = {
            // Zone-8
            {
                {{8,-5,8},{0,-1},{1,-5,1},{9,-1}},
                {{9,-5,0},{1,-1},{2,-5,6},{10,-1}},
                {{12,-4,6},{2,-1},{3,-5,3},{13,-1}},
                {{13,-5,2},{3,-1},{4,-5,4},{14,-1}},
                {{14,-5,3},{4,-1},{5,-5,5},{15,-1}},
                {{15,-5,4},{5,-1},{6,-5,6},{12,-1}},
                {{6,-4,7},{10,-5,1},{2,-4,2},{12,-5,5}},
                {{10,-3,6},{6,-1},{7,-5,8},{11,-1}},
                {{11,-5,7},{7,-1},{0,-5,0},{8,-1}}
            },
            // Angles
            {
                {{14,-5,14},{0,-1},{1,-5,1},{15,-1}},
                {{15,-5,0},{1,-1},{2,-5,2},{16,-1}},
                {{16,-5,1},{2,-1},{3,-5,3},{17,-1}},
                {{17,-5,2},{3,-1},{4,-5,4},{18,-1}},
                {{18,-5,3},{4,-1},{5,-5,5},{19,-1}},
                {{19,-5,4},{5,-1},{6,-5,6},{20,-1}},
                {{20,-5,5},{6,-1},{7,-5,7},{21,-1}},
                {{21,-5,6},{7,-1},{8,-5,8},{22,-1}},
                {{22,-5,7},{8,-1},{9,-5,9},{23,-1}},
                {{23,-5,8},{9,-1},{10,-5,10},{24,-1}},
                {{24,-5,9},{10,-1},{11,-5,11},{25,-1}},
                {{25,-5,10},{11,-1},{12,-5,12},{26,-1}},
                {{26,-5,11},{12,-1},{13,-5,13},{27,-1}},
                {{27,-5,12},{13,-1},{28,-5,14},{29,-1}},
                {{29,-5,13},{28,-1},{0,-5,0},{14,-1}}
            },
            // Pool
            {
                {{8,-5,8},{0,-1},{1,-5,1},{9,-1}},
                {{9,-5,0},{1,-1},{17,-5,2},{16,-1}},
                {{16,-5,1},{17,-1},{2,-5,3},{10,-1}},
                {{10,-5,2},{2,-1},{3,-5,4},{11,-1}},
                {{11,-5,3},{3,-1},{4,-5,5},{12,-1}},
                {{12,-5,4},{4,-1},{5,-5,6},{13,-1}},
                {{13,-5,5},{5,-1},{6,-5,7},{14,-1}},
                {{14,-5,6},{6,-1},{7,-5,8},{15,-1}},
                {{15,-5,7},{7,-1},{0,-5,0},{8,-1}}
            },
            // icefall
            {
                {{8,-5,8},{0,-2},{1,-5,1},{9,-2}},
                {{9,-5,0},{1,-2},{2,-5,2},{10,-2}},
                {{10,-5,1},{2,-2},{3,-5,3},{11,-2}},
                {{11,-5,2},{3,-2},{4,-5,4},{12,-2}},
                {{12,-5,3},{4,-2},{17,-5,5},{16,-2}},
                {{16,-5,4},{17,-2},{5,-5,6},{13,-2}},
                {{13,-5,5},{5,-2},{6,-5,7},{14,-2}},
                {{14,-5,6},{6,-2},{7,-5,8},{15,-2}},
                {{15,-5,7},{7,-2},{0,-5,0},{8,-2}}
            },
            // Bounce
            {
                {{12,-5,3},{0,-1},{1,-5,1},{13,-1}},
                {{13,-5,0},{1,-1},{2,-3,4},{14,-1}},
                {{14,-5,4},{10,-1},{11,-5,3},{15,-1}},
                {{15,-5,2},{11,-1},{0,-5,0},{12,-1}},
                {{10,-5,2},{14,-4,1},{2,-5,5},{16,-4,8}},
                {{16,-5,4},{2,-1},{3,-5,6},{17,-1}},
                {{17,-5,5},{3,-1},{4,-5,7},{18,-1}},
                {{18,-5,6},{4,-1},{5,-4,9},{19,-1}},
                {{19,-5,9},{9,-1},{10,-4,4},{16,-1}},
                {{21,-4,10},{9,-5,8},{19,-4,7},{5,-5,11}},
                {{20,-5,13},{8,-1},{9,-3,9},{21,-1}},
                {{21,-5,9},{5,-1},{6,-5,12},{22,-1}},
                {{22,-5,11},{6,-1},{7,-5,13},{23,-1}},
                {{23,-5,12},{7,-1},{8,-5,10},{20,-1}}
            },
            // Horizon
            {
                {{14,-5,3},{0,-1},{1,-5,1},{15,-1}},
                {{15,-5,0},{1,-1},{2,-5,2},{16,-1}},
                {{16,-5,1},{2,-1},{3,-3,4},{17,-1}},
                {{17,-5,4},{13,-1},{0,-5,0},{14,-1}},
                {{19,-4,15},{13,-5,3},{17,-4,2},{3,-5,5}},
                {{19,-5,4},{3,-1},{4,-5,6},{20,-1}},
                {{20,-5,5},{4,-1},{28,-5,7},{29,-1}},
                {{29,-5,6},{28,-1},{5,-5,8},{21,-1}},
                {{21,-5,7},{5,-1},{6,-5,9},{22,-1}},
                {{22,-5,8},{6,-1},{7,-5,10},{23,-1}},
                {{23,-5,9},{7,-1},{8,-5,11},{24,-1}},
                {{24,-5,10},{8,-1},{9,-5,12},{25,-1}},
                {{25,-5,11},{9,-1},{10,-5,13},{26,-1}},
                {{26,-5,12},{10,-1},{11,-5,14},{27,-1}},
                {{27,-5,13},{11,-1},{12,-5,15},{18,-1}},
                {{18,-5,14},{12,-1},{13,-4,4},{19,-1}}
            }
    };

    static {
        // Per-level anchor layout; built but never read
        float[][][] zoneAnchors = {{{KIND_START, 0.0F, 0.0F}, {KIND_EDGE, 0.0F, 9.0F, KIND_SPLIT}, {KIND_EDGE, 1.0F, 8.0F, KIND_SPLIT}, {KIND_EDGE, 2.0F, 11.0F, KIND_SPLIT},
                {KIND_START, 60.0F, 0.0F}, {KIND_BEND, 0.0F, 13.0F, KIND_SPLIT}, {KIND_BEND, 3.0F, 14.0F, KIND_SPLIT}, {KIND_BEND, 2.0F, 15.0F, KIND_SPLIT}},
                {{KIND_START, -540.0F, -60.0F}, {KIND_BEND, 1.0F, 14.0F, KIND_SPLIT}, {KIND_BEND, 0.0F, 15.0F, KIND_GOAL}, {KIND_EDGE, 2.0F, 2.0F, KIND_CHECK}, {KIND_EDGE, 3.0F, 3.0F, KIND_MERGE},
                {KIND_BEND, 1.0F, 18.0F, KIND_CHECK}, {KIND_BEND, 0.0F, 19.0F, KIND_SPLIT}, {KIND_BEND, 3.0F, 20.0F, KIND_MERGE}, {KIND_EDGE, 1.0F, 7.0F, KIND_MERGE}, {KIND_BEND, 3.0F, 22.0F, KIND_JUMP},
                {KIND_EDGE, 1.0F, 9.0F, KIND_JUMP}, {KIND_BEND, 3.0F, 24.0F, KIND_JUMP}, {KIND_EDGE, 1.0F, 11.0F, KIND_JUMP}, {KIND_BEND, 3.0F, 26.0F, KIND_CHECK}, {KIND_BEND, 2.0F, 27.0F, KIND_GOAL}},
                {{KIND_START, 360.0F, 90.0F}, {KIND_EDGE, 0.0F, 9.0F, KIND_SPLIT}, {KIND_EDGE, 1.0F, 8.0F, KIND_MERGE}, {KIND_BEND, 3.0F, 7.0F, KIND_SPLIT}, {KIND_EDGE, 1.0F, 14.0F, KIND_SPLIT},
                {KIND_EDGE, 2.0F, 13.0F, KIND_MERGE}, {KIND_BEND, 0.0F, 4.0F, KIND_MERGE}, {KIND_EDGE, 2.0F, 11.0F, KIND_SPLIT}, {KIND_EDGE, 3.0F, 10.0F, KIND_SPLIT}},
                {{KIND_START, 60.0F, -420.0F}, {KIND_BEND, 2.0F, 13.0F, KIND_SPLIT}, {KIND_BEND, 1.0F, 14.0F, KIND_MERGE}, {KIND_EDGE, 3.0F, 7.0F, KIND_SPLIT}, {KIND_BEND, 1.0F, 8.0F, KIND_SPLIT},
                {KIND_BEND, 0.0F, 9.0F, KIND_MERGE}, {KIND_EDGE, 2.0F, 2.0F, KIND_SPLIT}, {KIND_BEND, 0.0F, 11.0F, KIND_SPLIT}, {KIND_BEND, 3.0F, 12.0F, KIND_SPLIT}},
                {{KIND_START, -215.0F, 240.0F}, {KIND_BEND, 2.0F, 15.0F, KIND_SPLIT}, {KIND_BEND, 1.0F, 12.0F, KIND_SPLIT}, {KIND_BEND, 0.0F, 13.0F, KIND_SPLIT},
                {KIND_START, -240.0F, 185.0F}, {KIND_START, -240.0F, -395.0F}, {KIND_BEND, 3.0F, 22.0F, KIND_SPLIT}, {KIND_BEND, 2.0F, 23.0F, KIND_SPLIT},
                {KIND_BEND, 1.0F, 20.0F, KIND_SPLIT}, {KIND_START, -185.0F, -420.0F}, {KIND_EDGE, 3.0F, 18.0F, KIND_SPLIT}, {KIND_EDGE, 0.0F, 17.0F, KIND_SPLIT}},
                {{KIND_START, 205.0F, 60.0F}, {KIND_BEND, 2.0F, 4.0F, KIND_SPLIT}, {KIND_BEND, 1.0F, 14.0F, KIND_SPLIT}, {KIND_BEND, 0.0F, 15.0F, KIND_SPLIT}, {KIND_BEND, 3.0F, 16.0F, KIND_SPLIT},
                {KIND_START, -295.0F, 240.0F}, {KIND_EDGE, 1.0F, 18.0F, KIND_SPLIT}, {KIND_EDGE, 2.0F, 27.0F, KIND_MERGE}, {KIND_BEND, 0.0F, 10.0F, KIND_JUMP},
                {KIND_EDGE, 2.0F, 25.0F, KIND_CHECK}, {KIND_EDGE, 3.0F, 24.0F, KIND_MERGE}, {KIND_BEND, 1.0F, 7.0F, KIND_CHECK}, {KIND_EDGE, 3.0F, 22.0F, KIND_SPLIT}, {KIND_EDGE, 0.0F, 21.0F, KIND_SPLIT}}};
    }

    /**
     * The call order matters: buildZones reads the boundary that loadBoundary sets, and lapCount
     * needs segmentCount from loadSegments. A levelIndex outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException at the first table lookup.
     */
    public Course(int levelIndex) {
        level = levelIndex;
        loadBoundary();
        buildZones();
        loadSegments();
        loadWaypoints();
        // For Zone-8, 8 route entries times 3 laps gives 24. For Angles, 15 times 3 gives 45.
        lapCount = segmentCount * maxLaps[level];
    }

    private final void loadSegments() {
        segments = segmentRoutes[level];
        segmentCount = segments.length;
    }

    private final void loadWaypoints() {
        waypoints = paths[level];
        waypointCount = waypoints.length;
    }

    /**
     * i must be below waypointCount. Only the waypoint row's x and y take part in the test.
     */
    public final boolean isNearWaypoint(float[] pos, int i) {
        return isWithinTolerance(pos, waypoints[i], pointTolerance);
    }

    /**
     * Tests against the midpoint of segment i's checkpoint edge using the wider zone tolerance. i
     * must be below segmentCount.
     */
    public final boolean isNearZone(float[] pos, int i) {
        return isWithinTolerance(pos, getSegmentPoint(i), zoneTolerance);
    }

    /**
     * This is an axis-aligned square test, not a circle. With tolerance 25 and the target at
     * (0,0), a position at (25,25) passes even though it is about 35 away. A gap exactly equal to
     * the tolerance passes; only a strictly larger one fails.
     */
    private final boolean isWithinTolerance(float[] pos, float[] target, float tolerance) {
        if (Math.abs(target[0] - pos[0]) > tolerance) return false;
        if (Math.abs(target[1] - pos[1]) > tolerance) return false;
        return true;
    }

    /**
     * Builds a new two-element array on each call, so callers can keep or change it without
     * touching the zone's edge data.
     */
    public final float[] getSegmentPoint(int i) {
        return new float[]{zones[segments[i][0]].edges[segments[i][1]][0], zones[segments[i][0]].edges[segments[i][1]][1]};
    }

    private final void loadBoundary() {
        boundary = boundaries[level];
    }

    // Each edge entry: midpoint x, midpoint y, normal x, normal y, edge kind[, linked zone]
    private final void buildZones() {
        // Zones are created in the order of links[level], so zone zi matches row zi. Field 0 of
        // each entry in a row is a boundary vertex index, listed in corner order.
        zones = new Zone[links[level].length];
        for (int zi = 0; zi < links[level].length; zi++) {
            zones[zi] = new Zone(this);
            zones[zi].vertices = new int[links[level][zi].length];
            zones[zi].edges = new float[links[level][zi].length][];
            zones[zi].index = zi;
            // All corners are gathered first because each edge needs both its own vertex and the
            // next one.
            for (int ci = 0; ci < links[level][zi].length; ci++)
                zones[zi].vertices[ci] = links[level][zi][ci][0];
            for (int ci = 0; ci < links[level][zi].length; ci++) {
                int next = ci + 1;
                // The last corner closes back to the first, so a four-corner zone gets four edges,
                // and edge 3 runs from corner 3 to corner 0.
                if (next >= zones[zi].vertices.length) next = 0;
                // Direction of edge ci, from its corner to the next one. For Zone-8 zone 0, edge 0
                // runs from vertex 8 (-515,515) to vertex 0 (-565,565), which gives (-50,50).
                float[] edge = {boundary[zones[zi].vertices[next]][0] - boundary[zones[zi].vertices[ci]][0],
                                boundary[zones[zi].vertices[next]][1] - boundary[zones[zi].vertices[ci]][1]};
                // TimeFormat.normalize is called for its effect on edge, whose components then
                // form the normal below.
                TimeFormat.normalize(edge);
                float[] mid = {(boundary[zones[zi].vertices[next]][0] + boundary[zones[zi].vertices[ci]][0]) / 2.0f,
                               (boundary[zones[zi].vertices[next]][1] + boundary[zones[zi].vertices[ci]][1]) / 2.0f};
                // The direction (dx,dy) is rotated to (dy,-dx) to make the normal. In the Zone-8
                // example, (-50,50) at unit length gives about (0.707,0.707), and an inside point
                // such as (-300,540) has a positive dot product with it from the midpoint
                // (-540,540). Rows with a third value store it as field 5, the neighbouring zone
                // index.
                if (links[level][zi][ci].length < 3)
                    zones[zi].edges[ci] = new float[]{mid[0], mid[1], edge[1], -edge[0], links[level][zi][ci][1]};
                else
                    zones[zi].edges[ci] = new float[]{mid[0], mid[1], edge[1], -edge[0], links[level][zi][ci][1], links[level][zi][ci][2]};
            }
        }
    }

    // Even-odd ray casting against the zone polygon
    private final boolean containsPoint(float[] pos, Zone zone) {
        // The half-open y comparison counts a vertex shared by two edges only once and skips
        // horizontal edges, so the division below never has a zero denominator.
        int n = zone.vertices.length;
        float qx = pos[0], qy = pos[1];
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so the closing edge from the last
        // corner back to the first is included.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            if (((boundary[zone.vertices[i]][1] <= qy && qy < boundary[zone.vertices[j]][1]) ||
                 (boundary[zone.vertices[j]][1] <= qy && qy < boundary[zone.vertices[i]][1])) &&
                qx < (boundary[zone.vertices[j]][0] - boundary[zone.vertices[i]][0]) * (qy - boundary[zone.vertices[i]][1]) / (boundary[zone.vertices[j]][1] - boundary[zone.vertices[i]][1]) + boundary[zone.vertices[i]][0])
                inside = !inside;
        }
        return inside;
    }

    /**
     * Returns the first zone whose polygon contains pos, or -1 if none does. If zones overlap, the
     * lower index wins.
     */
    public final int findZone(float[] pos) {
        for (int zi = 0; zi < zones.length; zi++)
            if (containsPoint(pos, zones[zi]))
                return zi;
        return -1;
    }

    /**
     * Starts from the car's stored zoneIndex, which must already be a valid zone, such as one
     * returned by findZone. Returns -3 when a grounded car was stopped by a wall in any zone
     * reached, otherwise -4.
     */
    public final int resolveMove(CarList v, float[] pos) {
        if (applyMove(v, pos, zones[v.zoneIndex]))
            return -3;
        return -4;
    }

    private final boolean applyMove(CarList v, float[] pos, Zone zone) {
        // The current segment's checkpoint: crossing edge hitEdge of zone hitZone is what advances
        // the car.
        hitZone = segments[v.segmentIndex][0];
        hitEdge = segments[v.segmentIndex][1];
        // -1 means no jump. Only a grounded car takes a route entry's jump target.
        hitTarget = -1;
        if (v.isOnGround() && segments[v.segmentIndex].length > 2)
            hitTarget = segments[v.segmentIndex][2];
        // Line through the current and the requested position: lineA*x + lineB*y + lineC = 0
        lineA = pos[1] - v.position[1];
        lineB = v.position[0] - pos[0];
        // With current position (0,0) and requested (10,0), this gives lineA 0, lineB -10 and
        // lineC 0, so -10y = 0, the x axis. Both endpoints satisfy the equation by construction.
        lineC = pos[0] * v.position[1] - v.position[0] * pos[1];
        // Cleared first because collideWithZone only ever sets it, never clears it.
        missed = false;
        boolean wasHit = collideWithZone(v, pos, zone);
        // A move that crosses no edge of a tested zone marks the car off track.
        if (missed) {
            v.offTrack = true;
        } else if (v.offTrack) {
            v.offTrack = false;
            v.lastTrackPosition[0] = v.position[0];
            v.lastTrackPosition[1] = v.position[1];
        }
        return wasHit;
    }

    /**
     * Returns true only when a grounded car's nearest crossed edge is a wall, either here or in a
     * linked zone reached by recursion. Each recursive call reuses the same pos and hit fields and
     * allocates its own edges array.
     */
    private final boolean collideWithZone(CarList v, float[] pos, Zone zone) {
        boolean result = false;
        // Indices of the edges that pos lies beyond, at most one entry per edge.
        int[] edges = new int[zone.edges.length];
        int edgeCount = 0;
        // Set before testing so that a recursive call records the neighbouring zone as the car's
        // zone.
        v.zoneIndex = zone.index;
        for (int ci = 0; ci < zone.edges.length; ci++) {
            float[] diff = {pos[0] - zone.edges[ci][0], pos[1] - zone.edges[ci][1]};
            float[] normal = {zone.edges[ci][2], zone.edges[ci][3]};
            // A negative dot product puts pos on the side of the edge line opposite its normal,
            // which counts as crossing it. A point exactly on the line does not count.
            if (TimeFormat.dot(normal, diff) < 0.0f) {
                edges[edgeCount] = ci;
                edgeCount++;
                // Kind -3 edges apply their effect on every crossing, whether or not they are the
                // checkpoint.
                if (zone.edges[ci][4] == -3.0f) v.applyEdgeEffect();
                int prevSeg;
                // The rest of the loop body handles only the current segment's checkpoint edge.
                if (zone.index != hitZone || ci != hitEdge) continue;
                if (hitTarget != -1) {
                    // Jumping back to hitTarget lowers segmentsPassed by the gap. At Bounce
                    // segment 9, {9,2,6,12}, the car moves to segment 6 and segmentsPassed drops
                    // by 3.
                    v.segmentsPassed -= v.segmentIndex - hitTarget;
                    // Reads field 3, so any route entry with a jump target must also carry an id.
                    v.shortcutId = segments[v.segmentIndex][3];
                    v.segmentIndex = hitTarget;
                    v.shortcutSegment = hitTarget;
                    prevSeg = v.segmentIndex - 1;
                    if (prevSeg < 0) prevSeg = segmentCount - 1;
                } else {
                    v.segmentIndex++;
                    v.segmentsPassed++;
                    // With lapCount 24, the crossing that brings segmentsPassed to 25 sets
                    // finished.
                    if (v.segmentsPassed > lapCount) v.setFinished(true);
                    // Wraps back to segment 0 after the last route entry.
                    if (v.segmentIndex >= Game.course.segmentCount) v.segmentIndex = 0;
                    prevSeg = v.segmentIndex - 1;
                    if (prevSeg < 0) prevSeg = segmentCount - 1;
                    // prevSeg 0 means segment 0's checkpoint was just crossed and the car moved to
                    // segment 1, which counts as a new lap. For Zone-8 that is the crossing of
                    // zone 5, edge 2.
                    if (prevSeg == 0) {
                        v.lap++;
                        if (v.lap < maxLaps[level]) {
                            int prevLap = v.lap - 1;
                            if (prevLap >= 0) {
                                // lapTimes stores single-lap times, so the latest one is the race
                                // time minus all earlier laps. With raceTime 95 and earlier laps
                                // of 30 and 32, lap 2 gets 33.
                                if (prevLap > 0) {
                                    v.lapTimes[prevLap] = v.raceTime;
                                    for (int j = 0; j < prevLap; j++)
                                        v.lapTimes[prevLap] -= v.lapTimes[j];
                                } else {
                                    // The first lap's time is simply the race time so far.
                                    v.lapTimes[prevLap] = v.raceTime;
                                }
                                // Only the player's car resets the transition on screen 2 and can
                                // set the level's best time.
                                if (v.id == Game.player.id) {
                                    ((RaceScreen) ScreenRouter.screens[2]).resetTransition();
                                    // The strict less-than keeps the earlier record on a tie, and
                                    // a stored 0 is always replaced.
                                    if (bestTimes[Game.course.level] == 0L || v.lapTimes[prevLap] < bestTimes[Game.course.level])
                                        bestTimes[Game.course.level] = v.lapTimes[prevLap];
                                }
                            }
                        } else {
                            // Once the lap count reaches maxLaps it is held there, and no lap time
                            // is recorded.
                            v.lap = maxLaps[level];
                        }
                    }
                }
                // Both targets are recomputed after a checkpoint. After a jump, the previous
                // target is the segment before hitTarget, wrapped to the last segment when
                // hitTarget is 0.
                v.previousTarget = getSegmentPoint(prevSeg);
                v.nextTarget = getSegmentPoint(v.segmentIndex);
            }
        }
        // No crossed edge: only missed is set, and the car's position is left as it was.
        if (edgeCount == 0) {
            missed = true;
        } else {
            // Of the crossed edges, the one whose line meets the travel line nearest the car's
            // current position is treated as the edge actually hit.
            float minDist = Float.MAX_VALUE;
            int closestEdge = edges[0];
            float[] closestPt = new float[2];
            // If every crossed edge is parallel to the travel line, closestEdge stays the first
            // crossed edge and changed stays false, so no snap happens.
            boolean changed = false;
            for (int ei = 0; ei < edgeCount; ei++) {
                int ci = edges[ei];
                int next = ci + 1;
                if (next >= zone.edges.length) next = 0;
                float a = boundary[zone.vertices[next]][1] - boundary[zone.vertices[ci]][1];
                float b = boundary[zone.vertices[ci]][0] - boundary[zone.vertices[next]][0];
                // The edge's line in the same a*x + b*y + c = 0 form as lineA to lineC, built from
                // its two corners.
                float c = boundary[zone.vertices[next]][0] * boundary[zone.vertices[ci]][1] - boundary[zone.vertices[ci]][0] * boundary[zone.vertices[next]][1];
                // Zero when the travel line is parallel to the edge, where there is no single
                // intersection, so that edge is skipped.
                float det = lineA * b - a * lineB;
                if (det == 0.0f) continue;
                // Cramer's rule for lineA*x + lineB*y = -lineC and a*x + b*y = -c.
                float ix = (lineB * c - b * lineC) / det;
                float iy = (a * lineC - lineA * c) / det;
                // Squared distance, which is enough for comparing distances.
                float dist = TimeFormat.dot(new float[]{ix - v.position[0], iy - v.position[1]}, new float[]{ix - v.position[0], iy - v.position[1]});
                if (dist < minDist) {
                    minDist = dist;
                    closestPt[0] = ix;
                    closestPt[1] = iy;
                    closestEdge = ci;
                    changed = true;
                }
            }
            if (v.isOnGround()) {
                // Kinds -1 and -4 stop a grounded car, even when a -4 edge has a linked zone.
                if (zone.edges[closestEdge][4] == -1.0f || zone.edges[closestEdge][4] == -4.0f) {
                    // (-normal y, normal x) undoes the rotation from buildZones, so the slide runs
                    // along the edge from its corner toward the next one.
                    v.slideDirection = new float[]{-zone.edges[closestEdge][3], zone.edges[closestEdge][2]};
                    if (changed) {
                        v.position[0] = closestPt[0];
                        v.position[1] = closestPt[1];
                    }
                    result = true;
                } else if (zone.edges[closestEdge].length > 5) {
                    // A linked edge of any other kind passes the same move to the neighbouring
                    // zone, and that zone's result becomes this call's result.
                    result = collideWithZone(v, pos, zones[(int) zone.edges[closestEdge][5]]);
                } else if (zone.edges[closestEdge][4] == -2.0f) {
                    // Kind -2 does not stop the car: result stays false and the position is not
                    // changed.
                    v.verticalSpeed = -0.01f;
                }
            } else if (!v.isFalling() && zone.edges[closestEdge].length > 5) {
                // A car that is airborne and not falling passes through any linked edge, including
                // -4 edges that stop grounded cars. The recursion's result is ignored, so this
                // call returns false.
                collideWithZone(v, pos, zones[(int) zone.edges[closestEdge][5]]);
            }
        }
        return result;
    }
}
