/*
 * Stand-in backend (stubs/): the small starting data set, for what the app can't create itself (users with
 * their circles, goods, banners, refund reasons, the newest version) and a little content so screens show
 * something. Demo login: mobile 13800000000, password 123456. Pictures stay missing (no files are seeded).
 */
package com.talnodex.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Seed {
    private Seed() {
    }

    private static List<Row> items(String... nameStandard) {
        List<Row> l = new ArrayList<>();
        for (int k = 0; k + 1 < nameStandard.length; k += 2) l.add(Row.of("name", nameStandard[k], "standard", nameStandard[k + 1]));
        return l;
    }

    private static List<Row> steps(String... describe) {
        List<Row> l = new ArrayList<>();
        for (int k = 0; k < describe.length; k++) l.add(Row.of("ordinal", (long) k + 1, "picPath", "", "describe", describe[k]));
        return l;
    }

    static void load(StubBackend b) {
        long now = StubBackend.now(), day = StubBackend.DAY;

        Row demo = b.addUser("13800000000", "123456", "美食达人", 3);
        demo.with("isExpert", 1, "inviteNum", "FOOD01", "description", "爱做饭，也爱吃饭", "createTime", now - 30 * day);
        Row xiang = b.addUser("13800000001", "123456", "阿香", 2);
        xiang.with("merchant", "阿香小铺", "createTime", now - 60 * day);
        Row ming = b.addUser("13800000002", "123456", "小明", 1);
        Row wang = b.addUser("13800000003", "123456", "老王", 2);
        long d = demo.l("id"), x = xiang.l("id"), m = ming.l("id"), w = wang.l("id");

        Row home = b.addCircle(d, "家常菜研究所", "一起把家常菜做出大厨味", 50);
        Row bake = b.addCircle(x, "烘焙爱好者", "蛋糕、面包、饼干，烤箱里的快乐", 100);
        b.addCircle(w, "川味江湖", "无辣不欢", 30);
        b.join(home.l("id"), m);
        b.join(bake.l("id"), m);
        b.join(bake.l("id"), w);

        Row tomato = b.addRecipe(d, "番茄炒蛋", 0, "酸甜下饭的国民菜", "", items("番茄", "2个", "鸡蛋", "3个"),
                items("盐", "少许", "糖", "1小勺"), steps("鸡蛋打散炒熟盛出", "番茄炒出汁", "倒回鸡蛋翻匀调味"), "番茄去皮口感更好");
        b.addRecipe(d, "红烧肉", 0, "肥而不腻", "", items("五花肉", "500克"), items("冰糖", "20克", "生抽", "2勺", "老抽", "1勺"),
                steps("五花肉切块焯水", "炒糖色", "加调料小火炖一小时"), "");
        Row tofu = b.addRecipe(w, "麻婆豆腐", 1, "麻辣鲜香烫", "", items("嫩豆腐", "1块", "牛肉末", "50克"),
                items("郫县豆瓣酱", "1勺", "花椒粉", "少许"), steps("豆腐切块焯水", "炒香肉末和豆瓣", "下豆腐勾芡撒花椒粉"), "");
        b.addRecipe(w, "宫保鸡丁", 1, "糊辣荔枝味", "", items("鸡腿肉", "300克", "花生米", "50克"), items("干辣椒", "10个", "醋", "1勺"),
                steps("鸡丁上浆", "炸花生米", "爆炒鸡丁调汁"), "");
        Row cake = b.addRecipe(x, "戚风蛋糕", 7, "轻盈绵软", "", items("低筋面粉", "85克", "鸡蛋", "5个"), items("细砂糖", "70克"),
                steps("分蛋", "打发蛋白", "翻拌入模，150度烤50分钟"), "倒扣放凉防回缩");
        b.addRecipe(x, "白切鸡", 2, "皮爽肉滑", "", items("三黄鸡", "1只"), items("姜葱", "适量"), steps("浸煮", "过冰水", "斩件配蘸料"), "");
        b.addRecipe(m, "葱油拌面", 8, "十分钟搞定", "", items("细面", "200克", "小葱", "1把"), items("生抽", "2勺", "老抽", "1勺"),
                steps("熬葱油", "调酱汁", "拌面"), "");
        for (Row k : b.links.values()) if (k.l("cookbookId") == tomato.l("id")) k.put("isRecommend", true);

        Row lunch = b.addMeal(d, "今天的午饭，番茄炒蛋配米饭", "番茄炒蛋", tomato.l("id"), "", "上海");
        b.addMeal(x, "周末烤了一个戚风蛋糕", "", 0, "", "广州");
        b.addMeal(m, "加班后的一碗面", "", 0, "", "");
        b.addComment(lunch.l("id"), m, 0, "看起来好好吃！");
        b.addComment(lunch.l("id"), d, m, "谢谢～");
        b.favours.add("2:" + m + ":" + lunch.l("id"));

        b.follows.addAll(Arrays.asList(d + ">" + x, x + ">" + d, m + ">" + d));

        long eggs = b.nextId(), rice = b.nextId(), sauce = b.nextId(), butter = b.nextId();
        b.goods.put(eggs, Row.of("id", eggs, "name", "土鸡蛋 30枚", "pic", "", "price", 39.9, "sellerUid", x));
        b.goods.put(rice, Row.of("id", rice, "name", "五常大米 5kg", "pic", "", "price", 69.0, "sellerUid", x));
        b.goods.put(sauce, Row.of("id", sauce, "name", "郫县豆瓣酱", "pic", "", "price", 15.5, "sellerUid", x));
        b.goods.put(butter, Row.of("id", butter, "name", "黄油 200g", "pic", "", "price", 28.0, "sellerUid", x));
        b.addCollect(d, 1, cake.l("id"));
        b.addCollect(d, 1, tofu.l("id"));
        b.addCollect(d, 3, eggs);
        b.addCollect(d, 3, butter);

        b.banners.put(b.nextId(), Row.of("picture", "", "link", "template1", "pageId", 1));
        b.banners.put(b.nextId(), Row.of("picture", "", "link", "", "pageId", 2));
        for (String reason : new String[]{"不想要了", "商品质量问题", "发错货", "未按约定时间发货", "其它"}) {
            long id = b.nextId();
            b.reasons.put(id, Row.of("id", id, "name", reason));
        }
        b.version = Row.of("versionName", "1.1.2", "force", 0, "desc", "1.1.2：修复了一些问题", "file", "foodtime-1.1.2.apk");
        long addr = b.nextId();
        b.addresses.put(addr, Row.of("id", addr, "uid", d, "name", "美食达人", "mobile", "13800000000", "address", "上海市浦东新区美食路1号"));

        // activities: a welfare claimed by the demo circle, two still on offer to every master, interactions
        Row claimed = b.addWelfare(x, "鸡蛋福利", "圈友专享土鸡蛋", "土鸡蛋 30枚", 39.9, 29.9, 100, now - day, now + 7 * day);
        claimed.with("groupId", home.l("id"), "effect", 1);
        b.msgs.values().removeIf(msg -> msg.l("objectId") == claimed.l("id"));
        b.addWelfare(x, "面粉福利", "烘焙季面粉特价", "低筋面粉 1kg", 18.0, 12.9, 60, now - day, now + 14 * day);
        b.addWelfare(x, "黄油福利", "烘焙季黄油特价", "黄油 200g", 28.0, 19.9, 50, now - day, now + 14 * day);
        // an ended welfare and ended interaction of the demo circle; a welfare 川味江湖 won but hasn't claimed yet;
        // an interaction whose sign-up has closed while it still runs
        Row ended = b.addWelfare(x, "大米福利", "新米尝鲜价", "五常大米 5kg", 69.0, 59.0, 30, now - 30 * day, now - 20 * day);
        ended.with("groupId", home.l("id"), "effect", 1);
        Row won = b.addWelfare(x, "豆瓣酱福利", "川菜必备", "郫县豆瓣酱", 15.5, 9.9, 40, now - day, now + 10 * day);
        won.with("groupId", b.masterOf(w).l("id"));
        b.msgs.values().removeIf(msg -> msg.l("objectId") == ended.l("id") || msg.l("objectId") == won.l("id"));
        b.msg(w, 0, "benefits", 1, won.l("id"), "你为圈子川味江湖抢到了福利：豆瓣酱福利，快去领取吧");
        b.addInteraction(home.l("id"), d, "中秋做月饼", "手作月饼", "广式、苏式都做一点", "", now - 30 * day, 15);
        b.addInteraction(home.l("id"), d, "端午包粽子", "甜咸都有", "报名已截止，周末一起包", "", now - 3 * day - 12 * 3600_000L, 10);
        b.addInteraction(home.l("id"), d, "周末包饺子", "一起包饺子", "周六下午在社区活动室包饺子，自带馅料", "", now - day, 20);
        b.addInteraction(bake.l("id"), x, "烘焙入门课", "从饼干开始", "手把手教你做曲奇", "", now - 10 * day, 10);

        b.msg(d, 0, "system", 0, 0, "欢迎加入\n\n\n欢迎你，美食达人！晒饭饭、发菜谱、加入圈子都能赚积分。");
        b.points(d, 1, 10, "注册奖励", now - 30 * day);
        b.points(d, 3, 5, "发布菜谱", now - 10 * day);
        b.points(d, 3, 5, "发布菜谱", now - 10 * day + 3600_000);
        b.points(d, 4, 2, "晒饭饭", now - 3600_000);

        // more than a page of 主食小吃 (all "…面"), from a cook in no circle; listed older than the recipes above
        long noodler = b.addUser("13811110000", "123456", "面点王", 2).l("id");
        List<Row> later = new ArrayList<>(b.recipes.values());
        b.recipes.clear();
        for (String t : ("担担面 炸酱面 阳春面 热干面 油泼面 刀削面 臊子面 凉面 打卤面 焖面 蟹黄面 "
                + "酸汤面 炒面 拉面 烩面 重庆小面 刀拨面 片儿川面 香菇面 虾仁面 腊味面").split(" "))
            b.addRecipe(noodler, t, 8, "一碗好面", "", items("面条", "200克"), items("盐", "少许"), steps("煮面", "浇头拌匀"), "");
        for (Row k : later) b.recipes.put(k.l("id"), k);

        // more than a page of older meals, 12 days apart (the demo user's fall in different months), each with
        // several photos; the newest has a long text and more comments than a page holds. Kept in time order.
        long[] cooks = {w, d, m, x};
        String[] dishes = {"红烧鱼", "酸辣土豆丝", "可乐鸡翅", "蒜蓉西兰花", "排骨汤"};
        for (int k = 0; k < 20; k++) {
            long t = now - (k + 1) * 12 * day;
            String pics = "", text = k == 0 ? "周日的一桌家宴\n红烧鱼\n白灼虾\n蒜蓉西兰花\n紫菜蛋花汤\n饭后水果" : "晚饭：" + dishes[k % 5] + "，第" + (20 - k) + "次晒";
            for (int j = 0; j < 2 + k % 3; j++) pics += (j > 0 ? "," : "") + "foodtime/seed/meal" + k + "_" + j + ".jpg";
            Row old = b.addMeal(cooks[k % 4], text, "", 0, pics, k % 2 == 0 ? "四川 成都" : "上海");
            old.put("createTime", t);
            for (int c = 0; k == 0 && c < 24; c++)
                b.addComment(old.l("id"), cooks[1 + c % 3], c % 4 == 3 ? cooks[c % 3] : 0, "第" + (c + 1) + "条：看着就香")
                        .put("createTime", t + (c + 1) * 60_000L);
        }
        List<Row> meals = new ArrayList<>(b.meals.values());
        meals.sort((p, q) -> Long.compare(p.l("createTime"), q.l("createTime")));
        b.meals.clear();
        for (Row k : meals) b.meals.put(k.l("id"), k);
    }
}
