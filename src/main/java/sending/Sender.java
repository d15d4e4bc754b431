package sending;

import functions.ThrottleOwner;

public interface Sender extends ThrottleOwner {
    void resume();
}
