/*
 * Decodes a bit-flag role integer in which each ROLE_ constant is one bit. The is* checks test
 * whether that bit is set, so one role can carry several flags. isRoleGreater compares only the
 * lowest three bits.
 */
package com.gensee.common;

public class RoleType {

    public static final int ROLE_HOST = 0x01;
    public static final int ROLE_PRESENT = 0x02;
    public static final int ROLE_PANELIST = 0x04;
    public static final int ROLE_ATTENDEE = 0x08;
    public static final int ROLE_ATTENDEE_WEB = 0x10;
    public static final int ROLE_LOD = 0x20;

    /**
     * 判断是否为主持
     */
    public static boolean isHost(int role) {
        return (role & ROLE_HOST) == ROLE_HOST;
    }

    /**
     * 判断是演讲
     */
    public static boolean isPresentor(int role) {
        return (role & ROLE_PRESENT) == ROLE_PRESENT;
    }

    /**
     * 判断是专家
     */
    public static boolean isPanelist(int role) {
        return (role & ROLE_PANELIST) == ROLE_PANELIST;
    }

    /**
     * 判断是听众
     */
    public static boolean isAttendee(int role) {
        return (role & ROLE_ATTENDEE) == ROLE_ATTENDEE;
    }

    public static boolean isLodUser(int role) {
        return (role & ROLE_LOD) == ROLE_LOD;
    }

    /**
     * 网页版参会者
     */
    public static boolean isAttendeeWeb(int role) {
        return (role & ROLE_ATTENDEE_WEB) == ROLE_ATTENDEE_WEB;
    }

    /**
     * hostRole最小数字位数
     */
    private static final int ROLE_MIN_LENGTH = 3;

    /**
     * 判断角色优先级
     */
    public static boolean isRoleGreater(int myRole, int userRole) {
        // Scans bits 0 to 2 (host, presenter, panelist) from the lowest; the first bit where the
        // two roles differ decides, and true means userRole has that bit. Example: myRole 0x02 and
        // userRole 0x01 differ at bit 0, so the result is true; equal low bits give false.
        for (int i = 0; i < ROLE_MIN_LENGTH; i++) {
            int myTmpRole = (myRole >> i) & 1;
            int userTmpRole = (userRole >> i) & 1;
            if (userTmpRole != myTmpRole) {
                return (userTmpRole > myTmpRole);
            }
        }

        return false;
    }
}
