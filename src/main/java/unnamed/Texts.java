package unnamed;

// Văn bản hiển thị cho người chơi.
public final class Texts {
    // Tutorial progress; the map key moves step 7 on to 8.
    public static int tutorialStep = 0;

    // The ending, shown after the trial of the bat cave.
    public static String[] stories = {
        "Cánh cổng Địa Ngục đã đóng. Ánh sáng trở lại vùng đất Lạc Sơn, dân làng lại ra đồng, trẻ con lại chạy nhảy bên bờ suối. Nhưng chàng kiếm khách biết bóng tối vẫn chờ ở đâu đó... Cảm ơn bạn đã chơi!"
    };

    public static String noSaveText = "Không có bản lưu!";

    public static String overwriteText = "Chơi mới sẽ xóa bản lưu cũ. Tiếp tục?";

    // Loading tips come in pairs: tips[2p] and tips[2p + 1] are shown together.
    public static String[] tips = {
        "Phím 2 4 6 8 để đi, phím 5 để chém.",
        "Giữ phím 5 để tụ lực, thả ra để chém mạnh hơn.",
        "Phím 0 mở bản đồ thăm dò.",
        "Phím mềm trái mở menu tạm dừng.",
        "Điểm lưu trữ màu đỏ trên bản đồ giúp lưu trò chơi.",
        "Đánh bại quái vật để nhận kinh nghiệm và kim tiền."
    };

    public static String notice = "";

    // Scrolling hint line; the empty literal means none.
    public static String ticker = "";

    public static String quitText = "Về menu chính?";
}
