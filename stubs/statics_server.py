#!/usr/bin/env python3
"""Stand-in for the app's statistics server, which can't be had here.

Listens on 127.0.0.1:3000, takes POST /printstatics with the JSON record that PrintActivity
sends, checks it and appends it as one JSON line to the file named on the command line.
Usage: python3 stubs/statics_server.py FILE
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

FIELDS = ("paper", "photo", "platform", "version", "name")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/printstatics":
            return self.answer(404, "no such path")
        try:
            record = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer(400, "not JSON")
        if not isinstance(record, dict):
            return self.answer(400, "not a JSON object")
        missing = [field for field in FIELDS if not isinstance(record.get(field), str) or not record[field]]
        if missing:
            return self.answer(400, "missing " + ", ".join(missing))
        with open(sys.argv[1], "a", encoding="utf-8") as store:
            store.write(json.dumps(record) + "\n")
        self.answer(200, "stored")

    def answer(self, status, message):
        body = json.dumps({"status": message}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 3000), Handler).serve_forever()
