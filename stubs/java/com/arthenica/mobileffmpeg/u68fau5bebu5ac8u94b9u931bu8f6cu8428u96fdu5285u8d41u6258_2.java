// Stand-in for mobile-ffmpeg's statistics record (not served, native): the time reached, in ms.
package com.arthenica.mobileffmpeg;

public class u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2 {

    private final int time;

    public u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2(int time) {
        this.time = time;
    }

    public int 棞佹掰檅嬚挋戸澀景鑯琿() {
        return time;
    }
}
