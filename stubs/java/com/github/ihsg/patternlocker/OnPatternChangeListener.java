// Stand-in for com.github.ihsg.patternlocker.OnPatternChangeListener (the PatternLocker library):
// what PatternLockerView reports while a pattern is drawn.
package com.github.ihsg.patternlocker;

import java.util.List;

public interface OnPatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
