package com.ralmenix.communitystaff.ui.taskcenter;

import static org.junit.Assert.assertEquals;

import com.ralmenix.communitystaff.constant.ConstantTaskCenter;
import com.ralmenix.communitystaff.ui.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the task center's filters rest on: the labels shown in the drop-downs and the codes sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterRulesTest {

    public static class Labels extends BaseFragment {
        String state(String label, int page) {
            return parseState(label, page);
        }

        String reply(String label) {
            return parseReplyState(label);
        }
    }

    /** Every label of a drop-down gives its own code, in the order of the server's states; "全部" and strangers give none. */
    @Test
    public void filterLabelsGiveTheServersCodes() {
        Labels l = new Labels();
        for (int page = 1; page <= 2; page++) {
            List<String> labels = ConstantTaskCenter.getAllStates(page);
            assertEquals("全部", labels.get(0));
            assertEquals(page == 1 ? 8 : 6, labels.size());
            assertEquals("", l.state("全部", page));
            for (int code = 0; code < labels.size() - 1; code++) {
                assertEquals(labels.get(code + 1), String.valueOf(code), l.state(labels.get(code + 1), page));
            }
            assertEquals("", l.state("已回复", page));
        }
        assertEquals("", l.state("处理中", 3));
        List<String> replies = ConstantTaskCenter.getReplyStates();
        assertEquals("", l.reply(replies.get(0)));
        assertEquals("0", l.reply("未回复"));
        assertEquals("1", l.reply("已回复"));
        assertEquals("", l.reply("待处理"));
    }
}
