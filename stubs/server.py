#!/usr/bin/env python3
"""Stand-in server for the exchange's CTI service and for the sign-in server, which can't be had
here. It serves the users, extensions and queues of data.json beside it, on this machine only:

  CTI      127.0.0.1:8091  GET api/v1/extensions, GET api/v1/queues/members
  sign-in  127.0.0.1:8092  POST api/v1/login, GET api/v1/validate-token

Run: python3 stubs/server.py [data file]
"""
import json
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import urlsplit

DATA = json.loads(Path(sys.argv[1] if len(sys.argv) > 1 else Path(__file__).with_name("data.json")).read_text())
TOKENS = {}  # token issued at log-in -> user


def public(user):
    return {"username": user["username"], "userRole": user["userRole"]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body=None):
        payload = b"" if body is None else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


class CtiHandler(Handler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path == "/api/v1/extensions":
            self.answer(200, {"data": {"content": DATA["extensions"]}, "errors": None})
        elif path == "/api/v1/queues/members":
            self.answer(200, {"data": DATA["queues"], "errors": None})
        else:
            self.answer(404)


class SignInHandler(Handler):
    def do_POST(self):
        if urlsplit(self.path).path != "/api/v1/login":
            return self.answer(404)
        login = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        user = next((u for u in DATA["users"]
                     if u["username"] == login.get("username") and u["password"] == login.get("password")), None)
        if user is None:
            return self.answer(401)
        token = secrets.token_hex(24)
        TOKENS[token] = user
        self.answer(200, {"user": public(user), "token": {"token": token}})

    def do_GET(self):
        if urlsplit(self.path).path != "/api/v1/validate-token":
            return self.answer(404)
        token = (self.headers.get("Authorization") or "").replace("Bearer ", "")
        user = TOKENS.get(token)
        if user is None:
            return self.answer(401)
        self.answer(200, public(user))


cti = ThreadingHTTPServer(("127.0.0.1", 8091), CtiHandler)
sign_in = ThreadingHTTPServer(("127.0.0.1", 8092), SignInHandler)
threading.Thread(target=sign_in.serve_forever, daemon=True).start()
print("CTI on 127.0.0.1:8091, sign-in on 127.0.0.1:8092", flush=True)
cti.serve_forever()
