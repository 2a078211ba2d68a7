package unnamed;

// Bảng vật phẩm.
public final class ItemTable {
    // Equipment (storage), by item id: {icon, price, level, class, attack, defence, max HP, max
    // MP}. Class 0 is a weapon (slot 0), 1 armour (slot 1), 4 a charm (slot 2); ids 4 to 7 are
    // armour whatever their class.
    public static final int[][] itemInfo = {
        { 0, 200, 1, 0, 5, 0, 0, 0 }, { 0, 600, 3, 0, 9, 0, 0, 0 }, { 0, 1500, 6, 0, 14, 0, 0, 0 },
        { 0, 3000, 9, 0, 20, 0, 0, 0 }, { 1, 200, 1, 1, 0, 3, 0, 0 }, { 1, 600, 3, 1, 0, 6, 0, 0 },
        { 1, 1500, 6, 1, 0, 9, 10, 0 }, { 1, 3000, 9, 1, 0, 13, 20, 0 }, { 2, 400, 2, 2, 0, 2, 0, 0 },
        { 2, 900, 4, 2, 0, 4, 0, 0 }, { 3, 500, 2, 3, 0, 0, 0, 10 }, { 4, 300, 1, 4, 1, 1, 0, 0 },
        { 4, 800, 3, 4, 2, 2, 5, 5 }, { 4, 100, 1, 4, 0, 0, 10, 0 }, { 4, 1200, 5, 4, 3, 3, 10, 10 },
        { 0, 2000, 7, 0, 17, 0, 0, 0 }, { 1, 2000, 7, 1, 0, 11, 15, 0 }, { 0, 5000, 10, 0, 26, 0, 0, 0 } };

    public static final String[] itemNames = {
        "Mộc Kiếm", "Thiết Kiếm", "Thanh Phong Kiếm", "Long Tuyền Kiếm", "Bố Y", "Bì Giáp", "Thiết Giáp",
        "Long Lân Giáp", "Mộc Thuẫn", "Thiết Thuẫn", "Ngọc Bội", "Hộ Phù", "Linh Phù", "Bình An Phù",
        "Thần Phù", "Huyền Thiết Kiếm", "Huyền Thiết Giáp", "Thiên Long Kiếm" };

    // Bag items, by item id: {icon, price, HP restored, usable, MP restored, attack, defence,
    // group}. Ids 0 to 2 restore HP, 3 to 5 MP; 6 is the feather that carries the player away; a
    // "Thạch" stone adds its attack and defence to the gear it is merged into.
    public static final int[][] itemTypes = {
        { 10, 50, 50, 1, 0, 0, 0, 0 }, { 10, 150, 150, 1, 0, 0, 0, 0 }, { 10, 300, 400, 1, 0, 0, 0, 0 },
        { 11, 50, 0, 1, 30, 0, 0, 0 }, { 11, 150, 0, 1, 80, 0, 0, 0 }, { 11, 300, 0, 1, 200, 0, 0, 0 },
        { 12, 500, 0, 1, 0, 0, 0, 1 }, { 13, 800, 0, 0, 0, 3, 0, 2 }, { 13, 800, 0, 0, 0, 0, 3, 2 } };

    public static final String[] typeNames = {
        "Tiểu Huyết Bình", "Trung Huyết Bình", "Đại Huyết Bình", "Tiểu Ma Bình", "Trung Ma Bình", "Đại Ma Bình",
        "Ác Ma Vũ", "Hồng Thạch", "Lam Thạch" };
}
