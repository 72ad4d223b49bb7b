// Stand-in for the Bmob SDK (not runnable here): a date in Bmob's "yyyy-MM-dd HH:mm:ss" form.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
    private final String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    public String getDate() {
        return date;
    }
}
