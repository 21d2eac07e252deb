/*
 * A Robolectric test of DownloadManagerDBController used directly, with no screen or server: it
 * adds rows, checks which adds are rejected, reads rows back by type and deletes them.
 */
package com.quadavan.mwbox.download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerDBControllerTest {

    /** Rows are read back with their fields, largest id first, one row per file, per type; delete counts rows. */
    @Test
    public void tableRows() {
        DownloadManagerDBController db = new DownloadManagerDBController();
        DownloadModel first = db.addTask("http://video.example/files/1.mp4", "/d/1.mp4", "一", "c1", DownloadManager.VIDEO_TYPE, 180, "", 0, "1", 1);
        db.addTask("http://video.example/files/2.mp4", "/d/2.mp4", "二", "c2", DownloadManager.VIDEO_TYPE, 210, "", 0, "2", 2);
        // Adding the same URL and path again returns null and adds no second row. An empty URL is
        // rejected in the same way.
        assertNull(db.addTask("http://video.example/files/1.mp4", "/d/1.mp4", "一", "c1", DownloadManager.VIDEO_TYPE, 180, "", 0, "1", 1));
        assertNull(db.addTask("", "/d/x.mp4", "x", "", DownloadManager.VIDEO_TYPE, 0, "", 0, "", 0));

        List<DownloadModel> videos = db.getAllTasks(DownloadManager.VIDEO_TYPE);
        assertEquals(2, videos.size());
        assertTrue(videos.get(0).getId() > videos.get(1).getId());
        // Rows come back largest id first, so this picks whichever of the two rows is not first
        // before checking its stored fields.
        DownloadModel second = videos.get(0) == first || videos.get(0).getId() == first.getId() ? videos.get(1) : videos.get(0);
        assertEquals("二", second.getName());
        assertEquals(210, second.mini);
        assertEquals("2", second.gameMapId);
        assertTrue(db.getAllTasks(DownloadManager.MAP_TYPE).isEmpty());

        // deleteTask returns the number of rows removed: 1 the first time and 0 once the id is
        // gone.
        assertEquals(1, db.deleteTask(first.getId()));
        assertEquals(0, db.deleteTask(first.getId()));
        assertEquals(1, db.getAllTasks(DownloadManager.VIDEO_TYPE).size());
    }
}
