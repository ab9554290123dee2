/*
 * Runs DownloadManager, ZipUtil and the Retrofit client from ApiManager against StandInServer.
 * startServer launches the server once for the class, and ResourceFiles fills it with bytes to
 * serve at resource URLs. download() and call() each turn an asynchronous API into a blocking
 * result with a 20-second limit, so the tests can assert on the collected states, the written
 * files and the callback outcome.
 */
package com.jalnoren.utils.downloadutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.ZipUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;
import standin.ResourceFiles;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NetworkingTest {

    interface TextApi {
        /**
         * A bare GET whose full address comes from the argument, letting one interface reach any
         * served path.
         */
        @GET
        Call<String> fetch(@Url String url);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static List<Integer> download(DownloadInfo info) throws InterruptedException {
        List<Integer> states = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Every reported state is kept; state 1 repeats while the download is in progress, and the
        // first other state ends the wait.
        DownloadManager.get().singleDownload(info, i -> {
            states.add(i.state);
            if (i.state != 1) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return states;
    }

    @Test
    public void downloadSavesFileAndReportsStates() throws Exception {
        byte[] data = new byte[300_000];
        // Seed 1 makes the 300,000 bytes the same on every run.
        new Random(1).nextBytes(data);
        ResourceFiles.put("test/pack.zip", data);
        String dir = C.Path.SELF_PATH + "dl";
        // With no extension or name given, the target is named from the URL. path holds dir/pack
        // while the bytes land in pack.zip, and pack.zip.tmp must be gone once the download
        // finishes.
        DownloadInfo info = DownloadManager.get().getDownloadInfo(UrlUtil.getUrl4ResourceUrl() + "test/pack.zip", null, null, dir);
        List<Integer> states = download(info);

        assertEquals(1, (int) states.get(0));
        assertEquals(5, (int) states.get(states.size() - 1));
        // Every state but the last is 1, so no other state appears before the final 5.
        assertEquals(states.size() - 1, states.stream().filter(s -> s == 1).count());
        assertEquals(new File(dir, "pack").getPath(), info.path);
        assertEquals(data.length, info.curSize);
        assertEquals(data.length, info.totalSize);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "pack.zip").toPath()));
        assertFalse(new File(dir, "pack.zip.tmp").exists());

        // For a missing resource the only state reported is 4, and nothing is written under the
        // given name and extension, icon.png.
        DownloadInfo missing = DownloadManager.get().getDownloadInfo(UrlUtil.getUrl4ResourceUrl() + "test/none.png", ".png", "icon", dir);
        assertEquals(List.of(4), download(missing));
        assertFalse(new File(dir, "icon.png").exists());
    }

    @Test
    public void unzipExtractsIntoFolder() throws Exception {
        Map<String, Object> entries = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the directory entry comes before the file inside
        // it in the archive.
        entries.put("img/", "");
        entries.put("img/a.txt", "alpha");
        entries.put("b.txt", "beta");
        File zip = new File(C.Path.SELF_PATH, "t.zip");
        Files.write(zip.toPath(), ResourceFiles.zip(entries));
        String dir = C.Path.SELF_PATH + "unzipped";

        ZipUtil.unzip(zip.getPath(), dir);

        assertEquals("alpha", new String(Files.readAllBytes(new File(dir, "img/a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
    }

    private static String call(String url) {
        AtomicReference<String> result = new AtomicReference<>();
        // onSuccess asserts that it runs on the main looper. onFail receives a "code_message"
        // string, as in "404_Not Found", or code -1 when no response arrives, as for the refused
        // port 1.
        ApiManager.getStringInstance().create(TextApi.class).fetch(url).enqueue(new BBCallback<String>() {
            @Override
            protected void onSuccess(Call<String> call, Response<String> response) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                result.set("ok:" + response.body());
            }

            @Override
            protected void onFail(String msg) {
                result.set(msg);
            }
        });
        long end = System.currentTimeMillis() + 20_000;
        // Idles the main looper in 50 ms steps so callbacks posted there can run, and gives up
        // after 20 seconds, returning null.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.yield();
        }
        return result.get();
    }

    @Test
    public void retrofitCallReachesOnSuccessOrOnFail() {
        ResourceFiles.put("test/hello.txt", "hello".getBytes());
        assertEquals("ok:hello", call(UrlUtil.getUrl4ResourceUrl() + "test/hello.txt"));
        assertEquals("404_Not Found", call(UrlUtil.getUrl4ResourceUrl() + "test/absent.txt"));
        assertTrue(call("http://localhost:1/refused").startsWith("-1_"));
    }
}
