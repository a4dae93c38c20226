/*
 * Integer one-shot live data; setIntValue boxes the int and sends it once.
 */
package dralalio.launcher.util;

public class IntOneShotLiveData extends OneShotLiveData<Integer> {

    public void setIntValue(int value) {
        super.setOnceValue(value);
    }
}
