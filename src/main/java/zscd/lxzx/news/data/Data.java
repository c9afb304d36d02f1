/*
 * Holds constant addresses for the news sources and two list-type values; there is no logic.
 * Sources come in pairs that share a number: urlN is a list page, and articleN is an article
 * address prefix ending in an empty infid query parameter, so an article id must be appended to
 * it. Two further constants hold a microblog page address and a widget address for the same
 * account. The Chinese doc comments above each pair name the news section it serves.
 */
package zscd.lxzx.news.data;

public class Data {


    public static final String article0 = "";

    public static final String url0 = "http://www.ccsu.cn/structure/cdyw/cdyw.htm";

    /**
     * 图片新闻
     */
    public static final String article1 = "http://tmgc.ccsu.cn/structure/tpxw/tpxwzw?infid=";

    /**
     * article1 and article2 hold the same string, and url1 and url2 hold the same string, so
     * numbers 1 and 2 lead to the same pages.
     */
    public static final String url1 = "http://tmgc.ccsu.cn/structure/tpxw/tpxwl";

    public static final String article2 = "http://tmgc.ccsu.cn/structure/tpxw/tpxwzw?infid=";

    public static final String url2 = "http://tmgc.ccsu.cn/structure/tpxw/tpxwl";

    /**
     * 计算机学院学校新闻
     */
    public static final String article3 = "http://jsj.ccsu.cn/structure/xwkx/zw?infid=";

    public static final String url3 = "http://jsj.ccsu.cn/structure/xwkx/xwkx";
    /**
     * 水利与建筑工程学校新闻
     */
    public static final String article4 = "http://sxx.ccsu.cn/structure/xwkx/zw?infid=";
    public static final String url4 = "http://sxx.ccsu.cn/structure/xwkx/xwkx";

    /**
     * 电气与信息工程学校新闻
     */
    public static final String article5 = "http://dxx.ccsu.cn/structure/dxx/dtjs/nr?infid=";

    /**
     * url5, url7 and url9 carry a fixed sortid query value in the address; the other list
     * addresses carry no query.
     */
    public static final String url5 = "http://dxx.ccsu.cn/structure/dxx/dtjs/lb?sortid=3";

    /**
     * 化材学校新闻
     */
    public static final String article6 = "http://hhx.ccsu.cn/structure/xwkx/zw?infid=";
    public static final String url6 = "http://hhx.ccsu.cn/structure/xwkx/xwkx";

    /**
     * 法学院学校新闻
     */
    public static final String article7 = "http://fgx.ccsu.cn/structure/xbxw/zw?infid=";
    public static final String url7 = "http://fgx.ccsu.cn/structure/xbxw/lb?sortid=2";

    /**
     * 商学院学校新闻
     */
    public static final String article8 = "http://cncd.ccsu.cn/structure/xbkx/zw?infid=";
    public static final String url8 = "http://cncd.ccsu.cn/structure/xbkx/xbkx";

    /**
     * 外语学院学校新闻
     */
    public static final String article9 = "http://wyx.ccsu.cn/structure/xsgz/zw?infid=";
    public static final String url9 = "http://wyx.ccsu.cn/structure/xsgz/lb?sortid=3";

    /**
     * 地球科学与空间信息工程学院学校新闻
     */
    public static final String article10 = "http://dba.ccsu.cn/structure/xbxw/zw?infid=";
    public static final String url10 = "http://dba.ccsu.cn/structure/xbxw/xbxw";
    /**
     * 理义学院学校新闻
     */
    public static final String article11 = "http://lyx.ccsu.cn/structure/xwgg/zw?infid=";
    public static final String url11 = "http://lyx.ccsu.cn/structure/xwgg/xwgg";

    /**
     * 艺术学院学校新闻
     */
    public static final String article12 = "http://ysx.ccsu.cn/structure/xwkx/zw?infid=";
    public static final String url12 = "http://ysx.ccsu.cn/structure/xwkx/xwkx";

    /**
     * 传媒学院学校新闻
     */
    public static final String article13 = "http://ced.ccsu.cn/structure/jsbgk/zw?infid=";
    public static final String url13 = "http://ced.ccsu.cn/structure/jsbgk/jxbxw";

    /**
     * 材料与科学学校新闻
     */
    public static final String article14 = "http://cjb.ccsu.cn/structure/New_Channel_1/zw?infid=";
    /**
     * This pair's path segment differs from the others, but it follows the same list and prefix
     * pattern.
     */
    public static final String url14 = "http://cjb.ccsu.cn/structure/New_Channel_1/xwkx";

    /**
     * 微博地址
     */
    public static final String webAddwbxh = "http://m.weibo.cn/2240451637/";

    /**
     * 微博接口
     */
    public static final String weiboUrlwbxh = "http://service.weibo.com/widget/widget_blog.php?uid=2240451637&height=2000&skin=wd_01&showpic=1";

    /**
     * 列表类型
     */
    public static final int type0 = 0;
    /**
     * The two list-type values are the distinct ints 0 and 1.
     */
    public static final int type1 = 1;
}
