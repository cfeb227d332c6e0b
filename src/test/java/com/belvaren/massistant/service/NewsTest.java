package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.BasePush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.ApiServer;

/**
 * News: a channel's items read one by one, newest first, then from the cache; no network; a
 * channel as real feeds are written; the news search; the wiki (sources served from this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private File sources;

    /** The sources are served from a folder of this machine; the setting points the app there. */
    @Before
    public void serveSources() throws Exception {
        server = new ApiServer(null).start();
        sources = Files.createTempDirectory("sources").toFile();
        server.content.setFolder(sources);
        PreferenceStore.getInstance(app).putString("content_host", server.getUrl() + "content");
        write("lenta.ru/rss/top7", "UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Лента.ру</title><link>https://lenta.ru</link>"
                + item("Зенит сыграл вничью", "Tue, 05 Mar 2024 08:00:00 +0300")
                + item("Курс рубля вырос", "Tue, 05 Mar 2024 10:00:00 +0300")
                + item("В Москве потеплело", "Tue, 05 Mar 2024 09:00:00 +0300") + "</channel></rss>");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theChannelPickedIsReadNewestFirstAndWithinHalfAnHourFromTheCache() throws Exception {
        MAssistantService service = RunningService.start();
        RunningService.Dialog news = new RunningService.Dialog(service, "news").start(null).press("Главное");
        assertEquals("НОВОСТЬ", news.state());
        assertEquals("Курс рубля вырос (Лента.ру)", news.text());
        news.press("Дальше");
        assertEquals("В Москве потеплело (Лента.ру)", news.text());

        // the source is gone: the push and the next request read the cache
        new File(sources, "lenta.ru/rss/top7").delete();
        ((BasePush) service.findService("news").getTasks().get(0)).execute();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(R.raw.news_push));
        news = new RunningService.Dialog(service, "news_push").start(null).press("Расскажи");
        assertEquals("news", PreferenceStore.getInstance(app).getLastDialog());
        news = new RunningService.Dialog(service, "news").start("ЗАГРУЗКА");
        assertEquals("Зенит сыграл вничью (Лента.ру)", news.text());
        news.press("Дальше");
        assertEquals("ВСЁ", news.state());
    }

    @Test
    public void withoutNetworkTheAnswerIsNoInternet() throws Exception {
        new File(sources, "lenta.ru/rss/top7").delete();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MAssistantService service = RunningService.start();
        RunningService.Dialog news = new RunningService.Dialog(service, "news").start(null).press("Главное");
        assertEquals("НЕТИНТЕРНЕТА", news.state());
    }

    @Test
    public void aChannelIsReadInItsOwnEncodingWithHtmlInTitlesAndDatesInOtherForms() throws Exception {
        write("lenta.ru/rss/news/sport", "windows-1251", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
                + "<rss version=\"2.0\"><channel><title>Лента.ру: Спорт</title>"
                + item("Старый матч", "вчера")
                + item("<![CDATA[«Спартак» выиграл]]>", "Tue, 5 Mar 2024 10:00:00 MSK")
                + item("Сборная &laquo;Россия&raquo;&nbsp;&amp; тренер", "2024-03-05T12:00:00+03:00")
                + item("Хоккей: &lt;b&gt;итоги&lt;/b&gt;", "05 Mar 2024 08:00 GMT").replace("</item>",
                        "<enclosure url=\"https://icdn.lenta.ru/1.jpg\" type=\"image/jpeg\" length=\"1\"/></item>")
                + "</channel></rss>");
        MAssistantService service = RunningService.start();
        RunningService.Dialog news = new RunningService.Dialog(service, "news").start(null).press("Спорт");
        assertEquals("Сборная «Россия» & тренер (Лента.ру: Спорт)", news.text());
        news.press("Дальше");
        assertEquals("Хоккей: итоги (Лента.ру: Спорт)", news.text());
        assertEquals("https://icdn.lenta.ru/1.jpg", service.findService("news").getProperty("current.image"));
        news.press("Дальше");
        assertEquals("«Спартак» выиграл (Лента.ру: Спорт)", news.text());
        news.press("Дальше");
        assertEquals("Старый матч (Лента.ру: Спорт)", news.text());
        // the channel heard becomes the favourite that the news push offers
        assertEquals("Есть свежие спортивные новости. Рассказать?", new RunningService.Dialog(service, "news_push").start(null).text());
    }

    @Test
    public void theSearchReadsTheNewsWhoseTitlesHoldTheWords() throws Exception {
        write("lenta.ru/rss/news/sport", "UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Лента.ру: Спорт</title>" + item("Болельщики «Зенита» в Казани", "Tue, 05 Mar 2024 11:00:00 +0300")
                + item("Хоккей: итоги", "Tue, 05 Mar 2024 12:00:00 +0300") + "</channel></rss>");
        MAssistantService service = RunningService.start();
        RunningService.Dialog search = type(new RunningService.Dialog(service, "gnews").start(null), "зенит");
        assertEquals("Болельщики «Зенита» в Казани (Лента.ру: Спорт)", search.text());
        search.press("Дальше");
        assertEquals("Зенит сыграл вничью (Лента.ру)", search.text());
        search.press("Дальше");
        assertEquals("ВСЁ", search.state());
    }

    @Test
    public void aWordGetsTheBeginningOfItsWikiArticleAndItsLinkAndAnUnknownWordTheWikiError() throws Exception {
        write("ru.wikipedia.org/wiki/Linux.txt", "UTF-8", "{{Карточка ОС}}'''Linux''' — семейство [[Операционная система|операционных систем]]"
                + " на основе [[Ядро Linux|ядра Linux]].\n== История ==\nВ 1991 году...");
        MAssistantService service = RunningService.start();
        RunningService.Dialog wiki = type(new RunningService.Dialog(service, "wiki").start(null), "linux");
        assertEquals("Linux — семейство операционных систем на основе ядра Linux.", wiki.text());
        assertEquals("https://ru.wikipedia.org/wiki/Linux", service.findService("wiki").getProperty("link"));
        type(wiki.press("Найти другое"), "Абыргалг");
        assertEquals("НЕНАЙДЕНО", wiki.state());
    }

    /** The words typed in the state shown. */
    private static RunningService.Dialog type(final RunningService.Dialog dialog, final String words) throws Exception {
        dialog.startThread(new Runnable() {
            @Override
            public void run() {
                dialog.getMachine().goToTransition(0, words);
            }
        }).join(60000);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String item(String title, String date) {
        return "<item><title>" + title + "</title><link>https://lenta.ru/news/" + Math.abs(title.hashCode())
                + "</link><pubDate>" + date + "</pubDate><description>" + title + "</description></item>";
    }

    private void write(String path, String charset, String text) throws Exception {
        File file = new File(sources, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(charset));
        out.close();
    }
}
