package io.synolio.client;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f050044;
  }

  public static final class drawable {
    private drawable() {}

    public static int baseline_arrow_forward_24 = 0x7f07004f;
    public static int baseline_arrow_right_alt_24 = 0x7f070050;
    public static int baseline_library_music_24 = 0x7f070051;
    public static int baseline_next_plan_24 = 0x7f070052;
    public static int baseline_no_repeat_24 = 0x7f070053;
    public static int baseline_repeat_24 = 0x7f070054;
    public static int baseline_repeat_one_24 = 0x7f070055;
    public static int baseline_shuffle_24 = 0x7f070056;
    public static int ic_launcher_background = 0x7f07007a;
    public static int ic_launcher_foreground = 0x7f07007b;
    public static int ic_speaker = 0x7f07007c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0d001e;
  }

  public static final class xml {
    private xml() {}

    public static int automotive_app_desc = 0x7f100000;
  }
}
