package sr.player;

public final class R {
    public static final class array {
        public static final int channels=0x7f050000;
        public static final int urls=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int fullback=0x7f020000;
        public static final int ic_launcher_sr=0x7f020001;
        public static final int loading=0x7f020002;
        public static final int play=0x7f020003;
        public static final int spinner_back=0x7f020004;
        public static final int spinner_back_normal=0x7f020005;
        public static final int spinner_back_pressed=0x7f020006;
        public static final int spinner_back_selected=0x7f020007;
        public static final int stop=0x7f020008;
    }
    public static final class id {
        public static final int BtnStartStop=0x7f060002;
        public static final int LinearLayout01=0x7f060000;
        public static final int LinearLayout02=0x7f060001;
        public static final int TextViewCannel=0x7f060004;
        public static final int channelSelect=0x7f060003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int start=0x7f040001;
        public static final int stop=0x7f040002;
    }
}
