package com.mibelor.maid;

import java.util.Comparator;

public class AppNameComparator implements Comparator<GameInfo> {

    @Override
    public int compare(GameInfo left, GameInfo right) {
        String leftKey = left.getSortKey() == null ? "" : left.getSortKey();
        String rightKey = right.getSortKey() == null ? "" : right.getSortKey();
        boolean leftLetter = !leftKey.isEmpty() && Character.isLetter(leftKey.charAt(0));
        boolean rightLetter = !rightKey.isEmpty() && Character.isLetter(rightKey.charAt(0));
        if (leftLetter != rightLetter) {
            return leftLetter ? -1 : 1;
        }
        return leftKey.compareToIgnoreCase(rightKey);
    }
}
