/*
 * Checks two rules outside any screen: how DataUtil turns milliseconds into duration and timestamp
 * text and date text back into milliseconds, and how DownloadFileListPackage reads an upload
 * header against the camera's file list. Each test builds its inputs inline, calls the code
 * directly and compares the results, so the tests share no state.
 */
package com.tellato.tellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.icatch.wificam.customer.type.ICatchFile;
import com.icatch.wificam.customer.type.ICatchFileType;
import com.tellato.tellato.function.DownloadFileListPackage;
import com.tellato.tellato.utils.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.List;

/** The rules the upload and the screens rest on that no screen test reaches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void dataUtilReadsDurationsTimesAndDates() {
        // 65000 ms is 65 seconds, so it reads as one minute and five seconds, with each part
        // written as two digits.
        assertEquals("00:01:05", DataUtil.millisToDate(65000L));
        // GregorianCalendar counts months from zero, so 0 is January. The time is built in the
        // default time zone, so the expected text depends only on the fields given here.
        long afternoon = new GregorianCalendar(2026, 0, 2, 13, 5, 9).getTimeInMillis();
        // The time of day follows the date with no separators, so 13:05:09 becomes 130509.
        assertEquals("2026-01-02-130509", DataUtil.millisToDateTime(afternoon));
        // A bare date maps to midnight at the start of that day in the default zone.
        assertEquals(new GregorianCalendar(2026, 0, 2).getTimeInMillis(), (long) DataUtil.dateToMillis("2026-01-02"));
        // Text that isn't in year-month-day form gives 0 rather than an exception.
        assertEquals(0L, (long) DataUtil.dateToMillis("2nd of January"));
    }

    /**
     * Every file gets the same size and type, so only the path tells them apart.
     */
    private static ICatchFile file(String path) {
        return new ICatchFile(path, 1000, ICatchFileType.ICH_TYPE_IMAGE);
    }

    @Test
    public void uploadPackageReadsItsHeaderAndKeepsTheNamedFilesOfItsFolder() {
        // Only the first and last files are both in folder 100MEDIA and named in the header.
        // SAM_0002 is in the folder but not named, the 101MEDIA file has a named file's name but
        // is in another folder, and SAM_1001 sits directly under DCIM.
        List<ICatchFile> onCamera = List.of(file("/DCIM/100MEDIA/SAM_0001.JPG"), file("/DCIM/100MEDIA/SAM_0002.JPG"),
                file("/DCIM/101MEDIA/SAM_0001.JPG"), file("/DCIM/SAM_1001.JPG"), file("/DCIM/100MEDIA/SAM_0003.JPG"));
        // After "upim", the header gives 0012 as the total, 003 as the current group, 100 as the
        // folder, then names without their extension.
        DownloadFileListPackage pack = new DownloadFileListPackage("upim,0012,003,100,SAM_0001,SAM_0003", onCamera);
        assertEquals(12, pack.getTotalCount());
        assertEquals(3, pack.getCurrentGroup());
        assertEquals(List.of("SAM_0001.JPG", "SAM_0003.JPG"), pack.getFileNamesList());
        assertEquals(List.of("/DCIM/100MEDIA/SAM_0001.JPG", "/DCIM/100MEDIA/SAM_0003.JPG"), pack.getFilePathsList());

        // A header that names a folder but no files throws instead of giving an empty package.
        assertThrows(StringIndexOutOfBoundsException.class, () -> new DownloadFileListPackage("upim,0001,001,10", onCamera));
    }
}
