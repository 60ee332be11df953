/*
 * Holds the views of each kind of list row: a header song, a body song or playlist with its row
 * count, and a promoted app. The holders are inner, not static, classes, so creating one needs a
 * ViewHolder instance.
 */
package com.pelnotra.model;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    public class HeaderViewHolder {
        public TextView tvTitle, tvVisit, tvTime, tvCatName;
        public ImageView imgIcon;
    }

    public class BodyViewHolder {
        public TextView tvTitle, tvVisit, tvTime, tvCatName, tvRow;
        public ImageView imgIcon;
    }

    public class AppsViewHolder {
        public TextView tvTitle, tvIntro, tvCaiDat;
        public ImageView imgIcon;
    }
}
