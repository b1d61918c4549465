/* Stand-in for UMeng Share (com.umeng.socialize, not served): told when an authorization is removed. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform);
}
