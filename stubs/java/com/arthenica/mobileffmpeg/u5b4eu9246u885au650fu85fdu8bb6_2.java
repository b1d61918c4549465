// Stand-in for mobile-ffmpeg's statistics callback (not served, native).
package com.arthenica.mobileffmpeg;

public interface u5b4eu9246u885au650fu85fdu8bb6_2 {
    void 鼾觛项塘灅荩钭蘸烞愯堣(u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2 update);
}
