package zz

import d.a.b.search.SearchEngine
import d.a.b.error.YiSouException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import search.provider.PanSouSearcher
import search.provider.RufengsoSearcher

@RunWith(RobolectricTestRunner::class)
class TmpStubCheck {
    @Test
    fun check() {
        val r1 = RufengsoSearcher().search("Linux", -1, 1); println("RUF1 ${r1.size} ${r1.take(2)}")
        val r2 = RufengsoSearcher().search("Linux", -1, 2); println("RUF2 ${r2.size} ${r2}")
        println("RUF3 " + RufengsoSearcher().search("Linux", -1, 3).size)
        println("RUFNONE " + RufengsoSearcher().search("zzzz", -1, 1).size)
        val p = PanSouSearcher().search("python crash", -1, 1); println("PAN $p")
        println("PAN1 " + PanSouSearcher().search("Linux", -1, 1).take(3))
        println("MAG " + SearchEngine.searchMagnet(3, "Interstellar", 1))
        println("MAGV " + SearchEngine.searchMagnet(3, "video", 1))
        println("RES " + SearchEngine.resolveDownloadUrl(r1[0].href))
        for (u in listOf("https://pan.baidu.com/s/1LnxCmdBasics", "https://pan.baidu.com/s/1LnxServerVid", "https://pan.baidu.com/s/1LnxShellZip", "http://yun.baidu.com/s/1LnxServerVid"))
            try { println("VER $u " + SearchEngine.verifyNotCancelled(u)) } catch (e: YiSouException) { println("VER $u ${e.errorCode}") }
    }
}
