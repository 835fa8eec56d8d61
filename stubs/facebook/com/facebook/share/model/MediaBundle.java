// Stand-in for the Facebook share SDK (com.facebook.share.model): the media list as the Facebook app receives it.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

final class MediaBundle {
    private MediaBundle() {
    }

    static Bundle of(String kind, List<? extends ShareMedia<?, ?>> media) {
        ArrayList<String> described = new ArrayList<>();
        for (ShareMedia<?, ?> medium : media) {
            String text = medium == null ? null : medium.describe();
            if (text == null) {
                return null;
            }
            described.add(text);
        }
        if (described.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fb_kind", kind);
        bundle.putStringArrayList("fb_media", described);
        return bundle;
    }
}
