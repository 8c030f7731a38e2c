/*
 * Turns an integer annotation type code into an empty annotation object of the matching class,
 * with its type set to that code. Several codes share one class and stay apart only through the
 * stored type.
 */
package com.gensee.pdu;

public class AnnosFactory {
    /**
     * The shared classes are 16 and 18 for AnnoFreepenEx, 5 and 22 for AnnoCircle, 8 and 21 for
     * AnnoLineEx, 6 and 20 for AnnoRect, 9 and 17 for AnnoPointerEx, and 4 and 19 for AnnoText.
     * setType is called after each constructor so that the code passed in is the one kept.
     */
    public static AbsAnno crateAnnoByType(int stampPicType) {
        AbsAnno anno = null;
        if (stampPicType == 3) {
            anno = new AnnoCleaner();
            anno.setType(3);
        } else if (stampPicType == 2) {
            anno = new AnnoFreepen();
            anno.setType(2);
        } else if (stampPicType == 18) {
            anno = new AnnoFreepenEx();
            anno.setType(18);
        } else if (stampPicType == 16) {
            anno = new AnnoFreepenEx();
            anno.setType(16);
        } else if (stampPicType == 5) {
            anno = new AnnoCircle();
            anno.setType(5);
        } else if (stampPicType == 22) {
            anno = new AnnoCircle();
            anno.setType(22);
        } else if (stampPicType == 7) {
            anno = new AnnoLine();
            anno.setType(7);
        } else if (stampPicType == 8) {
            anno = new AnnoLineEx();
            anno.setType(8);
        } else if (stampPicType == 21) {
            anno = new AnnoLineEx();
            anno.setType(21);
        } else if (stampPicType == 6) {
            anno = new AnnoRect();
            anno.setType(6);
        } else if (stampPicType == 20) {
            anno = new AnnoRect();
            anno.setType(20);
        } else if (stampPicType == 1) {
            anno = new AnnoPointer();
            anno.setType(1);
        } else if (stampPicType == 9) {
            anno = new AnnoPointerEx();
            anno.setType(9);
        } else if (stampPicType == 17) {
            anno = new AnnoPointerEx();
            anno.setType(17);
        } else if (stampPicType == 4) {
            anno = new AnnoText();
            anno.setType(4);
        } else if (stampPicType == 19) {
            anno = new AnnoText();
            anno.setType(19);
        }
        // Still null for any code not listed above, so callers must check before use.
        return anno;
    }
}
