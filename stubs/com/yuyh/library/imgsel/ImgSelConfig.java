// Stand-in for the imgsel library (com.yuyh.library.imgsel): picker options built by Builder.
package com.yuyh.library.imgsel;

import android.content.Context;

public class ImgSelConfig {

    final ImageLoader loader;
    final boolean multiSelect;
    final boolean rememberSelected;
    final int statusBarColor;
    final int maxNum;

    private ImgSelConfig(Builder builder) {
        loader = builder.loader;
        multiSelect = builder.multiSelect;
        rememberSelected = builder.rememberSelected;
        statusBarColor = builder.statusBarColor;
        maxNum = builder.maxNum;
    }

    public static class Builder {
        private final ImageLoader loader;
        private boolean multiSelect = true;
        private boolean rememberSelected = true;
        private int statusBarColor = 0xFF3F51B5;
        private int maxNum = 9;

        public Builder(Context context, ImageLoader loader) {
            this.loader = loader;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            this.rememberSelected = rememberSelected;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public ImgSelConfig build() {
            return new ImgSelConfig(this);
        }
    }
}
