#!/usr/bin/env python3
"""Stand-in ad server: the game's ad hosts (ads.example) can't be had here, so this answers for
them on this machine. The emulator reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1
-Dhttp.proxyPort=PORT), so every request for the fixed hosts comes here.

  POST /vAppAdsController   AdConfigFetcher: header VservAppAdsEnabled, Yes or No (--ads)
  GET  /active              ActiveTask: ON
  GET  /impression, POST /report   ActiveTask's counters: OK
  GET  /ad?kind=full|banner AdService: a placeholder PNG, its click URL in X-Click-Url
  GET  /gif                 SlideShow: a placeholder two-frame GIF, its click URL in X-Click-Url

Usage: python3 stubs/adserver.py [--port 8089] [--ads Yes|No]
Each request is printed, one line each, for a test or a person to follow.
"""
import argparse
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ADS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "ads")
CLICK = "http://ads.example/click?ad="


class AdHandler(BaseHTTPRequestHandler):
    enabled = "Yes"

    def answer(self, body, content_type="text/plain", headers=()):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def art(self, name, content_type):
        with open(os.path.join(ADS, name), "rb") as f:
            self.answer(f.read(), content_type, [("X-Click-Url", CLICK + name)])

    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if url.path == "/active":
            self.answer(b"ON")
        elif url.path == "/impression":
            self.answer(b"OK")
        elif url.path == "/ad":
            kind = query.get("kind", ["banner"])[0]
            self.art("full.png" if kind == "full" else "banner.png", "image/png")
        elif url.path == "/gif":
            self.art("banner.gif", "image/gif")
        else:
            self.send_error(404)

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        self.rfile.read(length)
        if url.path == "/vAppAdsController":
            self.answer(b"", headers=[("VservAppAdsEnabled", self.enabled)])
        elif url.path == "/report":
            self.answer(b"OK")
        else:
            self.send_error(404)

    def log_message(self, fmt, *args):
        print(self.command, self.path, flush=True)


def main():
    parser = argparse.ArgumentParser(description="stand-in ad server for the game's ad hosts")
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--ads", choices=["Yes", "No"], default="Yes",
                        help="what the start question answers: ads on (Yes) or off (No)")
    options = parser.parse_args()
    AdHandler.enabled = options.ads
    server = ThreadingHTTPServer(("127.0.0.1", options.port), AdHandler)
    print("ad server on 127.0.0.1:%d, ads %s" % (options.port, options.ads), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)


if __name__ == "__main__":
    main()
