/*
 * Covers the study tab and the settings info pages. The first test finds StudyFra among the
 * attached fragments and waits for the five course rows. It pages the list with pull-up and
 * pull-down, checking the rows stay unchanged, and then opens course details by row. The second
 * test opens each info page from the settings screen through page, which checks the title, and
 * waits for the server's text.
 */
package com.mivilia.yicm;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.yicm.modular.common.YicmInfoAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.main.fragment.StudyFra;
import com.mivilia.yicm.modular.mine.SettingAct;
import com.mivilia.yicm.modular.study.CourseDetailsAct;

import org.junit.Test;

import static com.mivilia.yicm.HomeTest.tapRow;
import static com.mivilia.yicm.HomeTest.waitRows;
import static org.junit.Assert.assertEquals;

/** The study tab and its course pages; the info pages of the settings. */
public class StudyInfoTest extends AppTest {

    /**
     * The rows must match these titles in this order; the row index used with tapRow follows it.
     */
    private static final String[] COURSES = {"抗生素的合理使用", "药店GSP管理要点", "血压计的正确使用",
            "保健食品的销售规范", "常见感冒用药指导"};

    @Test
    public void study_listsCoursesPageByPage_courseOpensItsDetails() {
        MainActivity main = open(MainActivity.class, null);
        tap(main, R.id.item_3_ll);
        StudyFra study = null;
        // If several StudyFra instances are attached the last one wins; if none is attached, study
        // stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyFra) {
                study = (StudyFra) f;
            }
        }
        PullToRefreshListView ptr = study.getView().findViewById(R.id.ptr_lv);
        ListView list = ptr.getRefreshableView();
        waitRows(list, R.id.name_tv, COURSES);
        // page 2 is empty: the list keeps page 1; a pull-down reloads page 1 without doubling it
        study.onPullUpToRefresh(ptr);
        settle();
        waitRows(list, R.id.name_tv, COURSES);
        study.onPullDownToRefresh(ptr);
        settle();
        waitRows(list, R.id.name_tv, COURSES);

        // Row 2 is the third title, the blood-pressure course, which the details screen must then
        // show.
        tapRow(list, 2);
        CourseDetailsAct course = next(main, CourseDetailsAct.class);
        waitFor(() -> "血压计的正确使用".equals(text(course, R.id.name_tv)));
        assertEquals("陈医生", text(course, R.id.teacher_name_tv));
        assertEquals("2024-04-10", text(course, R.id.date_tv));
        assertEquals("测量前静坐5分钟，袖带与心脏同高。", text(course, R.id.content_xrt).trim());
        // Each tap opens a new details screen, so the first course's page must load its own title
        // and teacher.
        tapRow(list, 0);
        CourseDetailsAct other = next(main, CourseDetailsAct.class);
        waitFor(() -> "抗生素的合理使用".equals(text(other, R.id.name_tv)));
        assertEquals("王教授", text(other, R.id.teacher_name_tv));
    }

    /**
     * Taps a settings row and expects an info screen titled for that row; the caller waits for the
     * body, which arrives later from the server.
     */
    private static YicmInfoAct page(SettingAct setting, int id, String title) {
        tap(setting, id);
        YicmInfoAct info = next(setting, YicmInfoAct.class);
        assertEquals(title, text(info, R.id.title_tv));
        return info;
    }

    @Test
    public void infoPages_eachShowsItsOwnTextFromTheServer() {
        MainActivity main = login(PHONE, PSW);
        tap(main, R.id.item_4_ll);
        tap(main, R.id.setting_img);
        SettingAct setting = next(main, SettingAct.class);
        YicmInfoAct about = page(setting, R.id.about_rl, "关于我们");
        waitFor(() -> text(about, R.id.content_xrt).contains("药城致力于为基层医疗机构提供正品、低价、快速的医药采购服务。"));
        YicmInfoAct qual = page(setting, R.id.enterprise_qual_rl, "企业资质");
        waitFor(() -> text(qual, R.id.content_xrt).contains("药品经营许可证：粤AA0200001"));
        YicmInfoAct version = page(setting, R.id.version_info_rl, "版本信息");
        waitFor(() -> text(version, R.id.content_xrt).contains("当前版本 1.0（1）"));
    }
}
