#!/usr/bin/env python3
"""Stand-in for every server the app talks to, as one HTTP proxy on 127.0.0.1 (standard library only).

Hosts answered (anything else gets 403, nothing is ever forwarded):
  https://app-api.example     the app's API (app.http.AppApi): app_version, launch, feedback
  https://search-api.example  the search API (d.a.b.update.ApiService): app_info, search, tipoff,
                              and the other version's start-up settings and pay calls
                              (com.velnoza.yisou.pay.PayApi)
  https://pay.example         the pay API (app.pay.PayApi): Alipay/WeChat donation orders and reports
  http://www.rufengso.net     result pages, item pages and redirect pages read by RufengsoSearcher
  http://www.pansou.com       the search page and its JSONP endpoint read by PanSouSearcher
  http://api.xhub.cn          the magnet JSONP search read by SearchEngine.searchMagnet
  http(s)://pan.baidu.com, yun.baidu.com   share pages read by SearchEngine.verifyNotCancelled
Plain-HTTP requests come with absolute URLs; `CONNECT host:443` is answered 200 and the socket is
wrapped in TLS with stub-cert.pem (the app's assets/letsx3.cer). Answers are computed from the request
and data.json; feedback, searches, tip-offs, orders and pay reports are kept per user while it runs.
API replies are {"status":{"code":1,"msg":""},"t":...}; GET on a POST-only API path lists what the
user_id in its query sent there.

Usage: python3 server.py [port=18089] [logfile]   (exits quietly when the port is taken)
"""
import hashlib
import html
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CATALOG = DATA["catalog"]
KEPT = {}  # (path, user_id) -> list of what was sent
LOCK = threading.Lock()
LOG = sys.stderr


def keep(path, user, entry):
    with LOCK:
        KEPT.setdefault((path, user), []).append(entry)
        return len(KEPT[(path, user)])


def kept(path, user):
    with LOCK:
        return list(KEPT.get((path, user), []))


def ok(t):
    return 200, "application/json", {"status": {"code": 1, "msg": ""}, "t": t}


def error(code, msg):
    return 200, "application/json", {"status": {"code": code, "msg": msg}, "t": None}


def page(body, status=200):
    return status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>%s</body></html>" % body


def jsonp(callback, obj):
    return 200, "application/javascript; charset=utf-8", "%s(%s)" % (callback, json.dumps(obj, ensure_ascii=False))


def find(keyword, pg, key):
    """The page `pg` (from 1) of the catalog entries having `key` whose title holds every word."""
    words = keyword.lower().split()
    hits = [(i, e) for i, e in enumerate(CATALOG) if key in e and all(w in e["title"].lower() for w in words)]
    size = DATA["pageSize"]
    start = (max(pg, 1) - 1) * size
    return hits[start:start + size]


def number(text, default=0):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


# ---- the app's API (app.http.AppApi) ----

def app_api(method, path, p):
    user = p.get("user_id", "")
    latest = DATA["latestVersion"]
    newer = number(p.get("app_version_code")) < latest["appVersionCode"]
    if path == "/api/mobile/app_version":
        return ok(latest) if newer else error(100, "already the latest version")
    if path == "/api/mobile/launch":
        # an asking version that is not older gets no version (0), as the boot check reads it
        none = {"version": 0, "appVersionCode": 0, "content": "", "showDialog": False, "forceUpdate": False,
                "cancelable": True, "webUrl": "", "apkUrl": ""}
        replies = sum(1 for fb in kept("/api/mobile/feedback", user) if fb["reply"])
        return ok({"feedbackReply": {"replyCount": replies}, "announce": DATA["announce"],
                   "appVersion": latest if newer else none})
    if path == "/api/mobile/feedback":
        if method == "GET":
            return ok(kept(path, user))
        content = p.get("content", "")
        if not content:
            return error(1001, "empty feedback")
        reply = next((r for k, r in DATA["feedbackReplies"].items() if k in content.lower()), "")
        keep(path, user, {"feedback": content, "reply": reply})
        return ok(True)
    return None


# ---- the search API (d.a.b.update.ApiService, com.velnoza.yisou.pay.PayApi) ----

def search_api(method, path, p):
    user = p.get("user_id", "")
    if path == "/yisou/api/mobile/app_info":
        info = dict(DATA["appInfo"])
        black = info["blackList"]
        # the words go only to a client whose stored blacklist is older
        if number(p.get("black_list_version"), -1) >= black["version"]:
            info["blackList"] = {"version": black["version"], "list": []}
        return ok(info)
    if path == "/yisou/api/mobile/startup":
        return ok({"magnetPay": DATA["magnetPay"]})
    if path in ("/yisou/api/mobile/search", "/yisou/api/mobile/tipoff", "/yisou/api/mobile/pay_error"):
        if method == "GET":
            return ok(kept(path, user))
        keep(path, user, {k: v for k, v in p.items() if k not in ("user_id", "app_version_code", "app_channel", "r")})
        return ok(True)
    if path in ("/yisou/api/mobile/donate", "/yisou/api/mobile/magnet_pay"):
        if method == "GET":
            return ok(kept(path, user))
        refused = refusal(p.get("money"))
        if refused:
            return error(refused, "order refused")
        order = ali_order(user, p["money"], path.rsplit("/", 1)[1], path)
        return ok(order["encrypt"])
    return None


# ---- the pay API (app.pay.PayApi) ----

def refusal(money):
    """0 when an order for this amount can be made, else the error code data.json gives it."""
    try:
        amount = float(money)
    except (TypeError, ValueError):
        return 3002
    if amount <= 0:
        return 3002
    return DATA["pay"]["orderRefusals"].get("%.2f" % amount, 0)


def ali_order(user, money, product, path):
    cents = round(float(money) * 100)
    n = keep(path, user, {"money": "%.2f" % (cents / 100)})
    order_id = "A%s%08d%04d" % (time.strftime("%Y%m%d"), cents, n)
    fields = "out_trade_no=%s&product_code=%s&subject=YiSou&total_amount=%.2f" % (order_id, product, cents / 100)
    sign = hashlib.sha256((fields + user).encode()).hexdigest()
    return {"orderID": order_id, "encrypt": "%s&sign_type=RSA2&sign=%s" % (fields, sign)}


def pay_api(method, path, p):
    user = p.get("user_id", "")
    app_id = number(p.get("app_id"))
    if path in ("/api/pay/ali_donate", "/api/pay/wechat_donate"):
        refused = refusal(p.get("money"))
        if refused:
            return error(refused, "order refused")
        if path == "/api/pay/ali_donate":
            order = ali_order(user, p["money"], "donate", path)
            return ok(dict(order, appID=app_id, payID=1, productID="donate"))
        cents = round(float(p["money"]) * 100)
        n = keep(path, user, {"money": "%.2f" % (cents / 100)})
        order_id = "W%s%08d%04d" % (time.strftime("%Y%m%d"), cents, n)
        pay = DATA["pay"]
        prepay = "wx" + hashlib.md5((order_id + user).encode()).hexdigest()
        stamp = str(int(time.time()))
        nonce = hashlib.md5((prepay + stamp).encode()).hexdigest()[:16]
        sign_text = "appid=%s&noncestr=%s&package=Sign=WXPay&partnerid=%s&prepayid=%s&timestamp=%s" % (
            pay["weChatAppID"], nonce, pay["mchID"], prepay, stamp)
        return ok({"appID": app_id, "payID": 2, "productID": "donate", "orderID": order_id,
                   "weChatAppID": pay["weChatAppID"], "mchID": pay["mchID"], "prepayID": prepay,
                   "pkg": "Sign=WXPay", "nonce": nonce, "timestamp": stamp,
                   "sign": hashlib.md5(sign_text.encode()).hexdigest().upper()})
    if path in ("/api/pay/wechat_app_prepay_id", "/api/pay/ali_pay_result", "/api/pay/ali_encrypt_receive"):
        if method == "GET":
            return ok(kept(path, user))
        keep(path, user, {k: v for k, v in p.items() if k not in ("app_id", "user_id", "app_version_code", "app_channel", "r")})
        return ok(True)
    return None


# ---- pages read by the searchers ----

def rufengso(method, path, p):
    parts = path.strip("/").split("/")
    if len(parts) == 4 and parts[:2] == ["s", "name"]:
        keyword, pg = unquote_plus(parts[2]), number(parts[3], 1)
        rows = []
        for i, e in find(keyword, pg, "link"):
            kind = "百度云盘" if "baidu.com/" in e["link"] else "阿里云盘"
            title = html.escape(e["title"])
            rows.append('<div class="row"><a href="/file/%d" title="%s">%s</a><p><img title="%s" src="/img/cloud.png">'
                        '<span>%s</span><span>•</span><span>%s 发布</span><span>•</span><span>%d 次下载</span></p></div>'
                        % (i, title, title, kind, e["size"], e["date"], 10 + i * 7))
        return page('<h1>%s</h1><div class="search-page">%s</div>' % (html.escape(keyword), "".join(rows)))
    if len(parts) == 2 and parts[0] in ("file", "go"):
        i = number(parts[1], -1)
        if 0 <= i < len(CATALOG) and "link" in CATALOG[i]:
            e = CATALOG[i]
            if parts[0] == "file":
                return page('<h1>%s</h1><p>%s</p><a class="dbutton2" href="http://www.rufengso.net/go/%d">下载</a>'
                            % (html.escape(e["title"]), e["size"], i))
            return page('<meta http-equiv="refresh" content="0; URL=\'%s\'">' % e["link"])
    return page("<h1>404</h1>", 404)


def pansou(method, path, p):
    q = p.get("q", "")
    if path == "/":
        return page('<h1>%s</h1><div id="list"></div><script>\nfunction _getData (obj) {\n  $.ajax({\n'
                    "    // url: 'http://www.pansou.com/search_old.php',\n"
                    "    url: 'http://www.pansou.com/search_new.php',\n"
                    "    data: {q: obj.q, p: obj.p},\n    dataType: 'jsonp',\n    success: render\n  });\n}\n</script>"
                    % html.escape(q))
    if path == "/search_new.php":
        data = []
        for _, e in find(q, number(p.get("p"), 1), "link"):
            size = e["size"].replace(" ", "").replace("B", "").lower()
            data.append({"title": e["title"], "link": e["link"],
                         "des": "来源:%s,文件大小:%s,分享时间:%sT08:00:00,分享者:yisou"
                                % ("百度网盘" if "baidu.com/" in e["link"] else "阿里云盘", size, e["date"])})
        return jsonp(p.get("callback", "callback"), {"list": {"data": data}})
    return page("<h1>404</h1>", 404)


def xhub(method, path, p):
    if path != "/api.php" or p.get("op") != "search_list":
        return jsonp(p.get("callback", "callback"), {"error": "unknown op"})
    hits = [e for _, e in find(p.get("key", ""), number(p.get("page"), 1), "hash")]
    data = {e["hash"]: {"title": e["title"], "size": e["size"].replace(" ", ""), "day": e["date"]} for e in hits}
    weigui = "true" if any(e.get("flagged") for e in hits) else "false"
    return jsonp(p.get("callback", "callback"), {"weigui": weigui, "data": data})


def baidu(method, path, p):
    e = next((e for e in CATALOG if "baidu.com/" in e.get("link", "") and urlsplit(e["link"]).path == path), None)
    state = e["share"] if e else "missing"
    if state == "ok":
        code = quote(path.rsplit("/", 1)[1])
        return page('<div id="content"><h2>%s</h2><p>%s</p>'
                    '<a class="save-button" href="bdnetdisk://share/save?surl=%s">保存到网盘</a>'
                    '<a class="download-button" href="bdnetdisk://share/download?surl=%s">下载</a></div>'
                    % (html.escape(e["title"]), e["size"], code, code))
    text = {"cancelled": "啊哦，你来晚了，分享的文件已经被取消了，下次要早点哟。",
            "removed": "此链接分享内容可能因为涉及侵权、色情、反动、低俗等信息，无法访问！"}.get(state, "啊哦，你所访问的页面不存在了。")
    return page('<div id="content"><div id="share_nofound_des">%s</div></div>' % text)


HTTPS_SITES = {"app-api.example": app_api, "search-api.example": search_api, "pay.example": pay_api,
               "pan.baidu.com": baidu, "yun.baidu.com": baidu}
HTTP_SITES = {"www.rufengso.net": rufengso, "www.pansou.com": pansou, "api.xhub.cn": xhub,
              "pan.baidu.com": baidu, "yun.baidu.com": baidu}
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(os.path.join(HERE, "stub-cert.pem"), os.path.join(HERE, "stub-key.pem"))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tunnel_host = None  # the CONNECT host, on a TLS tunnel

    def do_CONNECT(self):
        host, _, port = self.path.rpartition(":")
        if host not in HTTPS_SITES or port != "443":
            return self.send(403, "text/plain", "the stub serves no https://%s" % self.path)
        self.send_response(200, "Connection established")
        self.end_headers()
        try:
            tls = TLS.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError) as e:
            self.log_message("TLS with %s failed: %s", host, e)
        else:
            try:
                type("Tunnel", (Handler,), {"tunnel_host": host})(tls, self.client_address, self.server)
            finally:
                tls.close()
        self.close_connection = True

    def do_GET(self):
        length = number(self.headers.get("Content-Length"))
        body = self.rfile.read(length).decode("utf-8") if length else ""
        if self.tunnel_host:
            host, sites = self.tunnel_host, HTTPS_SITES
        else:
            url = urlsplit(self.path)
            host, sites = (url.hostname or "") if url.scheme == "http" else "", HTTP_SITES
        target = urlsplit(self.path)
        site = sites.get(host)
        if site is None:
            return self.send(403, "text/plain", "the stub serves no %s" % self.path)
        params = {k: v[0] for k, v in parse_qs(target.query, keep_blank_values=True).items()}
        if "application/x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            params.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        answer = site(self.command, target.path or "/", params)
        if answer is None:
            answer = 404, "application/json", {"status": {"code": 404, "msg": "no such API"}, "t": None}
        self.send(*answer)

    do_POST = do_GET

    def send(self, status, ctype, body):
        data = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        LOG.write("%s %s %s\n" % (time.strftime("%H:%M:%S"), self.tunnel_host or "-", fmt % args))
        LOG.flush()


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        LOG.write("%s connection from %s ended: %s\n" % (time.strftime("%H:%M:%S"), client_address, sys.exc_info()[1]))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    try:
        server = Server(("127.0.0.1", port), Handler)
    except OSError:
        print("stub: port %d is taken, the stub already running there serves" % port)
        return
    if len(sys.argv) > 2:
        global LOG
        LOG = open(sys.argv[2], "a", encoding="utf-8")
    print("stub: serving on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
