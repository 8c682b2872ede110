/*
 * Holds two kinds of public static, non-final data: int fields with values from 0 to 126, and int
 * arrays of 0 to 127 entries. Used as a position, an index field is valid for an array only when
 * it is smaller than that array's length; otherwise the access throws
 * ArrayIndexOutOfBoundsException. Every value comes from a field initializer when the class is
 * first initialized. Because nothing is final, any code may later reassign a field or write into
 * an array, and all readers see that change.
 */
package app.resources;

// Styleable attribute indexes and attribute id arrays.
public abstract class ResourceIds {

    /**
     * Used as a position, resA = 2 points at the third element of whatever array it is used with,
     * since positions count from 0.
     */
    public static int resA = 2;

    public static int resA0 = 1;

    /**
     * resA1 through resS1 step up by exactly one, from 4 to 22.
     */
    public static int resA1 = 4;

    /**
     * resA2 through resZ2 step up by one from 3 to 28, and resLa3 continues with 29; position 29
     * fits only styleableLx2 (30 entries) and styleableLy0 (127), because every other array is
     * shorter.
     */
    public static int resA2 = 3;

    public static int resB = 3;

    /**
     * This 86, and the values 116 to 126 in resC0 through resM0, exceed the length of every array
     * except styleableLy0, so used with any other array they throw.
     */
    public static int resB0 = 86;

    public static int resB1 = 5;

    public static int resB2 = 4;

    public static int resC = 4;

    public static int resC0 = 116;

    public static int resC1 = 6;

    public static int resC2 = 5;

    public static int resD = 5;

    public static int resD0 = 117;

    public static int resD1 = 7;

    public static int resD2 = 6;

    public static int resE0 = 118;

    public static int resE1 = 8;

    public static int resE2 = 7;

    public static int resF0 = 119;

    public static int resF1 = 9;

    public static int resF2 = 8;

    /**
     * No initializer, so Java sets it to 0, the first position; the same goes for every field
     * below written without a value, such as resO0, resQ0, resU and resZ.
     */
    public static int resG;

    public static int resG0 = 120;

    public static int resG1 = 10;

    public static int resG2 = 9;

    public static int resH = 1;

    public static int resH0 = 121;

    public static int resH1 = 11;

    public static int resH2 = 10;

    public static int resI = 2;

    public static int resI0 = 122;

    public static int resI1 = 12;

    public static int resI2 = 11;

    public static int resJ = 3;

    public static int resJ0 = 123;

    public static int resJ1 = 13;

    public static int resJ2 = 12;

    public static int resK = 4;

    public static int resK0 = 124;

    public static int resK1 = 14;

    public static int resK2 = 13;

    public static int resL = 5;

    public static int resL0 = 125;

    public static int resL1 = 15;

    public static int resL2 = 14;

    public static int resM = 6;

    /**
     * 126 is both the largest value among these fields and the last valid position of
     * styleableLy0, whose positions run from 0 to 126.
     */
    public static int resM0 = 126;

    public static int resM1 = 16;

    public static int resM2 = 15;

    public static int resN = 7;

    public static int resN1 = 17;

    public static int resN2 = 16;

    public static int resO0;

    public static int resO1 = 18;

    public static int resO2 = 17;

    public static int resP1 = 19;

    public static int resP2 = 18;

    public static int resQ = 1;

    public static int resQ0;

    public static int resQ1 = 20;

    public static int resQ2 = 19;

    public static int resR = 2;

    public static int resR0 = 1;

    public static int resR1 = 21;

    public static int resR2 = 20;

    public static int resS = 3;

    public static int resS0 = 2;

    public static int resS1 = 22;

    public static int resS2 = 21;

    public static int resT0 = 3;

    public static int resT2 = 22;

    public static int resU;

    public static int resU1 = 1;

    public static int resU2 = 23;

    /**
     * Many fields share a value, for example resH, resQ and resV are all 1, so searching the class
     * for a value finds several fields.
     */
    public static int resV = 1;

    public static int resV0;

    public static int resV1 = 5;

    public static int resV2 = 24;

    public static int resW = 2;

    public static int resW0 = 1;

    public static int resW1 = 7;

    public static int resW2 = 25;

    public static int resX = 3;

    public static int resX0 = 2;

    public static int resX1 = 8;

    public static int resX2 = 26;

    public static int resY0 = 3;

    public static int resY2 = 27;

    public static int resZ;

    public static int resZ1;

    public static int resZ2 = 28;

    public static int resLa0 = 1;

    public static int resLa2 = 2;

    public static int resLa3 = 29;

    public static int resLb;

    public static int resLb0 = 2;

    public static int resLb1;

    public static int resLc = 1;

    public static int resLc0 = 3;

    public static int resLc1 = 1;

    public static int resLc3;

    public static int resLd = 2;

    public static int resLd0 = 4;

    public static int resLd1 = 2;

    public static int resLd2;

    public static int resLd3 = 4;

    public static int resLe = 3;

    public static int resLe0 = 5;

    public static int resLe1 = 3;

    public static int resLe2 = 1;

    /**
     * Values in this run skip numbers (resLe = 3, resLf = 7, resLg = 9, resLh = 10), so one
     * field's value cannot be worked out from its neighbour's.
     */
    public static int resLf = 7;

    public static int resLf0 = 6;

    public static int resLf1 = 4;

    public static int resLf3;

    public static int resLg = 9;

    public static int resLg1 = 5;

    public static int resLg3 = 1;

    public static int resLh = 10;

    /**
     * resLh0 = 1 drops back after resLf0 = 6, so the fields ending in 0 do not rise steadily
     * either.
     */
    public static int resLh0 = 1;

    public static int resLh1 = 6;

    public static int resLh2;

    public static int resLh3 = 2;

    public static int resLi = 12;

    public static int resLi0 = 2;

    public static int resLi1 = 7;

    public static int resLi2 = 1;

    public static int resLj = 13;

    public static int resLj0 = 3;

    public static int resLj1 = 8;

    public static int resLj2 = 2;

    public static int resLj3;

    public static int resLk = 14;

    public static int resLk0 = 4;

    public static int resLk2 = 3;

    public static int resLk3 = 1;

    public static int resLl = 15;

    public static int resLl0 = 5;

    public static int resLl2 = 4;

    public static int resLl3 = 2;

    public static int resLm = 17;

    public static int resLm0 = 6;

    public static int resLm1;

    public static int resLn = 20;

    public static int resLn0 = 7;

    public static int resLn1 = 1;

    public static int resLo = 22;

    public static int resLo0 = 8;

    public static int resLo2;

    public static int resLp = 25;

    public static int resLp0 = 9;

    public static int resLp1;

    public static int resLp2 = 1;

    public static int resLq = 26;

    public static int resLq0 = 10;

    public static int resLq1 = 1;

    public static int resLq2 = 2;

    public static int resLr = 27;

    public static int resLr0 = 11;

    public static int resLr1 = 2;

    public static int resLr2 = 10;

    /**
     * 28 is the last valid position of styleableLa (29 entries); it also fits styleableLx2 and
     * styleableLy0 and is out of range for every other array.
     */
    public static int resLs = 28;

    public static int resLs0 = 12;

    public static int resLs1 = 3;

    public static int resLs2 = 11;

    public static int resLt0 = 13;

    public static int resLt1 = 4;

    public static int resLt2 = 12;

    public static int resLu;

    public static int resLu0 = 14;

    public static int resLu1 = 5;

    public static int resLu2 = 13;

    public static int resLv0 = 15;

    public static int resLv2 = 14;

    public static int resLw;

    public static int resLw0 = 18;

    public static int resLw1;

    public static int resLw2 = 15;

    public static int resLx0 = 19;

    public static int resLx1 = 1;

    public static int resLy1 = 2;

    public static int resLy2;

    public static int resLz;

    public static int resLz0;

    public static int resLz1 = 3;

    public static int resLz2 = 2;

    /**
     * 29 entries, positions 0 to 28. Five of its values also appear in styleableLy, e.g.
     * 2130903216 is position 13 here but position 3 there, so a position means something only
     * together with its array.
     */
    public static int[] styleableLa = new int[]{
            2130903096, 2130903097, 2130903098, 2130903148, 2130903149, 2130903150, 2130903151,
            2130903152, 2130903153, 2130903161, 2130903167, 2130903168, 2130903190, 2130903216, 2130903217, 2130903218,
            2130903219, 2130903220, 2130903227, 2130903230, 2130903265, 2130903274, 2130903286, 2130903289, 2130903290,
            2130903326, 2130903329, 2130903358, 2130903367
    };

    /**
     * One entry, so 0 is the only valid position; its single value is also the first entry of
     * styleableLk1.
     */
    public static int[] styleableLt = new int[]{
            16842931
    };

    public static int[] styleableLv = new int[]{
            16843071
    };

    /**
     * Empty: every position, even 0, throws, and a loop over it runs zero times; styleableO below
     * is empty in the same way.
     */
    public static int[] styleableLx = new int[0];

    public static int[] styleableLy = new int[]{
            2130903096, 2130903097, 2130903131, 2130903216, 2130903329, 2130903367
    };

    public static int[] styleableE = new int[]{
            2130903192, 2130903228
    };

    /**
     * 8 entries, positions 0 to 7.
     */
    public static int[] styleableF = new int[]{
            16842994, 2130903110, 2130903111, 2130903254, 2130903255, 2130903271, 2130903314,
            2130903315
    };

    public static int[] styleableO = new int[0];

    public static int[] styleableP = new int[]{
            16843033, 2130903321, 2130903356, 2130903357
    };

    public static int[] styleableT = new int[]{
            16843074, 2130903353, 2130903354, 2130903355
    };

    public static int[] styleableY = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    /**
     * 22 entries, positions 0 to 21; its last four values also end styleableLn2, and its first
     * value matches the first of styleableY.
     */
    public static int[] styleableLg0 = new int[]{
            16842804, 2130903091, 2130903092, 2130903093, 2130903094, 2130903095, 2130903175,
            2130903176, 2130903177, 2130903178, 2130903180, 2130903181, 2130903182, 2130903183, 2130903191, 2130903198,
            2130903202, 2130903212, 2130903233, 2130903249, 2130903336, 2130903347
    };

    /**
     * 127 entries in ascending order, positions 0 to 126; it is the longest array here and the
     * only one that fits positions above 29.
     */
    public static int[] styleableLy0 = new int[]{
            16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044,
            2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
            2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063,
            2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
            2130903075, 2130903079, 2130903080, 2130903081, 2130903082, 2130903090, 2130903102, 2130903103, 2130903104,
            2130903105, 2130903106, 2130903107, 2130903113, 2130903114, 2130903127, 2130903128, 2130903135, 2130903136,
            2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903145, 2130903159,
            2130903164, 2130903165, 2130903166, 2130903172, 2130903174, 2130903185, 2130903186, 2130903187, 2130903188,
            2130903189, 2130903218, 2130903226, 2130903250, 2130903251, 2130903252, 2130903253, 2130903256, 2130903257,
            2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903282, 2130903283,
            2130903284, 2130903285, 2130903287, 2130903294, 2130903295, 2130903296, 2130903297, 2130903303, 2130903304,
            2130903305, 2130903306, 2130903318, 2130903319, 2130903334, 2130903337, 2130903338, 2130903339, 2130903340,
            2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903368, 2130903369, 2130903370,
            2130903371, 2130903377, 2130903380, 2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130903386,
            2130903387, 2130903388, 2130903389
    };

    public static int[] styleableN0 = new int[]{
            2130903085
    };

    public static int[] styleableP0 = new int[]{
            16843016, 2130903124, 2130903125, 2130903126
    };

    public static int[] styleableU0 = new int[]{
            16843015, 2130903108, 2130903115, 2130903116
    };

    /**
     * 8 entries, positions 0 to 7.
     */
    public static int[] styleableZ0 = new int[]{
            2130903088, 2130903089, 2130903101, 2130903134, 2130903179, 2130903214, 2130903317,
            2130903349
    };

    public static int[] styleableLa1 = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903168, 2130903173, 2130903269,
            2130903312
    };

    public static int[] styleableLk1 = new int[]{
            16842931, 16842996, 16842997, 16843137
    };

    public static int[] styleableLl1 = new int[]{
            16843436, 16843437
    };

    public static int[] styleableLo1 = new int[]{
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * 23 entries, positions 0 to 22; five of its values also appear in styleableLo1, each at a
     * different position there.
     */
    public static int[] styleableLv1 = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073, 2130903074, 2130903087, 2130903147,
            2130903221, 2130903222, 2130903276, 2130903308, 2130903372
    };

    public static int[] styleableT1 = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903288,
            2130903324
    };

    public static int[] styleableY1 = new int[]{
            16843126, 16843465, 2130903277
    };

    public static int[] styleableLb2 = new int[]{
            2130903323
    };

    public static int[] styleableLc2 = new int[]{
            2130903278, 2130903281
    };

    /**
     * 17 entries, positions 0 to 16.
     */
    public static int[] styleableLf2 = new int[]{
            16842970, 16843039, 16843296, 16843364, 2130903130, 2130903146, 2130903163, 2130903215,
            2130903223, 2130903234, 2130903291, 2130903292, 2130903301, 2130903302, 2130903325, 2130903330, 2130903378
    };

    public static int[] styleableLg2 = new int[]{
            16842930, 16843126, 16843131, 16843362, 2130903286
    };

    public static int[] styleableLm2 = new int[]{
            16843044, 16843045, 16843074, 2130903313, 2130903320, 2130903332, 2130903333, 2130903335,
            2130903350, 2130903351, 2130903352, 2130903373, 2130903374, 2130903375
    };

    /**
     * 16 entries, positions 0 to 15.
     */
    public static int[] styleableLn2 = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903202, 2130903212, 2130903336, 2130903347
    };

    /**
     * 30 entries, positions 0 to 29; as the second longest array, it is one of only two where
     * resLa3 = 29 is in range.
     */
    public static int[] styleableLx2 = new int[]{
            16842927, 16843072, 2130903109, 2130903132, 2130903133, 2130903148, 2130903149,
            2130903150, 2130903151, 2130903152, 2130903153, 2130903265, 2130903266, 2130903267, 2130903270, 2130903272,
            2130903273, 2130903286, 2130903326, 2130903327, 2130903328, 2130903358, 2130903359, 2130903360, 2130903361,
            2130903362, 2130903363, 2130903364, 2130903365, 2130903366
    };

    public static int[] styleableLb3 = new int[]{
            16842752, 16842970, 2130903279, 2130903280, 2130903348
    };

    public static int[] styleableLe3 = new int[]{
            16842964, 2130903099, 2130903100
    };

    /**
     * 3 entries, positions 0 to 2; its first value also occurs in styleableLo1 and styleableLv1.
     */
    public static int[] styleableLi3 = new int[]{
            16842960, 16842994, 16842995
    };
}
