/*
 * Holds a table of integer identifiers as public static fields that other code reads through the
 * class name. The class is abstract and has no instance members, so it is never instantiated and
 * its fields are its only state. The fields are not final, so they are not compile-time constants:
 * they cannot be switch case labels, each read gets the current value, and any assignment is seen
 * by every later reader.
 */
package app.topics;

// Table of Android resource identifiers.
public abstract class ResourceIdsSecondary {
    /**
     * Uppercase fields ascend from 2131427395 to 2131427424 with gaps, such as 2131427396 between
     * ID_A and ID_B, so a neighbour's value cannot be found by adding one.
     */
    public static int ID_A = 2131427395;
    public static int ID_B = 2131427397;
    public static int ID_C = 2131427398;
    public static int ID_D = 2131427399;
    public static int ID_E = 2131427400;
    public static int ID_F = 2131427401;
    public static int ID_G = 2131427402;
    public static int ID_H = 2131427404;
    public static int ID_I = 2131427406;
    public static int ID_J = 2131427407;
    public static int ID_K = 2131427408;
    public static int ID_L = 2131427409;
    public static int ID_M = 2131427410;
    public static int ID_N = 2131427411;
    public static int ID_O = 2131427412;
    public static int ID_P = 2131427413;
    public static int ID_Q = 2131427414;
    public static int ID_R = 2131427415;
    public static int ID_S = 2131427416;
    public static int ID_T = 2131427417;
    public static int ID_U = 2131427419;
    public static int ID_V = 2131427420;
    public static int ID_W = 2131427421;
    public static int ID_X = 2131427422;
    public static int ID_Y = 2131427423;
    public static int ID_Z = 2131427424;
    /**
     * Lowercase fields hold lower values than the uppercase group, from 2131427359 to 2131427394,
     * and ID_z sits one below ID_A, so declaration order does not follow numeric order.
     */
    public static int ID_a = 2131427359;
    public static int ID_b = 2131427360;
    public static int ID_c = 2131427361;
    public static int ID_d = 2131427364;
    public static int ID_e = 2131427365;
    public static int ID_f = 2131427366;
    public static int ID_g = 2131427367;
    public static int ID_h = 2131427368;
    public static int ID_i = 2131427373;
    public static int ID_j = 2131427374;
    public static int ID_k = 2131427375;
    public static int ID_l = 2131427376;
    public static int ID_m = 2131427377;
    public static int ID_n = 2131427378;
    public static int ID_o = 2131427379;
    public static int ID_p = 2131427380;
    public static int ID_q = 2131427381;
    public static int ID_r = 2131427383;
    public static int ID_s = 2131427384;
    public static int ID_t = 2131427386;
    public static int ID_u = 2131427387;
    public static int ID_v = 2131427388;
    public static int ID_w = 2131427391;
    public static int ID_x = 2131427392;
    public static int ID_y = 2131427393;
    public static int ID_z = 2131427394;
    /**
     * These fields hold the highest values in the table, 2131427471 to 2131427486, and ID_I0 to
     * ID_J0 jumps by five.
     */
    public static int ID_A0 = 2131427471;
    public static int ID_B0 = 2131427472;
    public static int ID_C0 = 2131427473;
    public static int ID_D0 = 2131427474;
    public static int ID_E0 = 2131427475;
    public static int ID_F0 = 2131427477;
    public static int ID_G0 = 2131427478;
    public static int ID_H0 = 2131427479;
    public static int ID_I0 = 2131427480;
    public static int ID_J0 = 2131427485;
    public static int ID_K0 = 2131427486;
    /**
     * This group fills 2131427425 to 2131427469, between ID_Z and ID_A0, and no value repeats
     * across groups.
     */
    public static int ID_a0 = 2131427425;
    public static int ID_b0 = 2131427426;
    public static int ID_c0 = 2131427429;
    public static int ID_d0 = 2131427430;
    public static int ID_e0 = 2131427431;
    public static int ID_f0 = 2131427432;
    public static int ID_g0 = 2131427433;
    public static int ID_h0 = 2131427434;
    public static int ID_i0 = 2131427435;
    public static int ID_j0 = 2131427436;
    public static int ID_k0 = 2131427437;
    public static int ID_l0 = 2131427438;
    public static int ID_m0 = 2131427439;
    public static int ID_n0 = 2131427440;
    /**
     * ID_o0 is fifteen above ID_n0, the widest gap in the table.
     */
    public static int ID_o0 = 2131427455;
    public static int ID_p0 = 2131427457;
    public static int ID_q0 = 2131427458;
    public static int ID_r0 = 2131427459;
    public static int ID_s0 = 2131427461;
    public static int ID_t0 = 2131427462;
    public static int ID_u0 = 2131427463;
    public static int ID_v0 = 2131427464;
    public static int ID_w0 = 2131427465;
    public static int ID_x0 = 2131427466;
    public static int ID_y0 = 2131427467;
    /**
     * 2131427470, between ID_z0 and ID_A0, belongs to no field.
     */
    public static int ID_z0 = 2131427469;
}
