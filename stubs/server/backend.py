#!/usr/bin/env python3
"""Stand-in for the school backend the app calls (its maker's servers can't be had).

One small HTTP server with real state: a school seeded from school.json (users of each role,
classes, subjects, apps) and whatever the app posts (feeds, comments, albums, files...) kept in
memory and served back in the lists and details that read it. It answers every host the code
names (the hosts file in stubs/ points them at 127.0.0.1) and routes by path alone:
  /api?...&method=<m>         the open-platform / REST method API (envelopes as the app reads them)
  /services/lexin/...         the JXT shell's API (login, apps, profile, chat history, files)
  /sso/v1/tickets/<tgt>       CAS service tickets (plain text)
  /service/...*.do            the SVC host
  /upload, /files/<id>        the upload host it hands out, and downloads of what was uploaded
Chat accounts are made in Debian's prosody (stubs/prosody) for each seeded or created user.
"""
import argparse, email, io, json, os, re, subprocess, threading, time, uuid, hashlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

LOCK = threading.RLock()
ARGS = None
S = {}          # the store
HOST = "jxt.schoolcloud.example"


# ---------------------------------------------------------------- store

def load_seed(path):
    seed = json.load(open(path, encoding="utf-8"))
    S.update(school=seed["school"], subjects=seed["subjects"], apps=seed["apps"],
             classes={c["classId"]: dict(c) for c in seed["classes"]},
             users={}, sessions={}, feeds=[], comments=[], files={}, albums=[], pictures=[],
             notices=[], labels=[], chats=[], friend_applies=[], next_id=[1000])
    for u in seed["users"]:
        add_user(dict(u))


def next_id():
    S["next_id"][0] += 1
    return str(S["next_id"][0])


def add_user(u):
    u.setdefault("classIds", []); u.setdefault("children", []); u.setdefault("status", "")
    u.setdefault("avatar", "")
    S["users"][u["userId"]] = u
    if ARGS and ARGS.prosody_config:
        for host in ("schoolcloud.example", "testjxt.stagingsite.example"):
            subprocess.run(["prosodyctl", "--config", ARGS.prosody_config, "register", u["userId"], host, u["password"]],
                           stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return u


ROLE_NO = {"teacher": 4, "parent": 5, "student": 6}


def user_classes(u):
    """The classes a user belongs to; a parent's are the children's."""
    ids = list(u["classIds"])
    for cid in u["children"]:
        for k in S["users"].get(cid, {}).get("classIds", []):
            if k not in ids:
                ids.append(k)
    return [S["classes"][i] for i in ids if i in S["classes"]]


def class_members(class_id):
    return [u for u in S["users"].values() if class_id in u["classIds"]]


def find_user(params):
    for key in ("userId", "uid", "ownerId", "studentId", "viewUserId"):
        v = params.get(key)
        if v and v in S["users"]:
            return S["users"][v]
    tok = params.get("access_token") or params.get("tgt")
    uid = S["sessions"].get(tok)
    return S["users"].get(uid) if uid else None


def avatar(u):
    url = "http://%s/services/lexin/u/%s/avatar" % (HOST, u["userId"])
    return {"small": url, "middle": url, "large": url}


def user_model(u):
    return {"userId": u["userId"], "userName": u["name"], "roleName": u["role"], "mobile": u.get("mobile", ""),
            "avatar": avatar(u), "account": u["username"], "gender": u.get("gender", "")}


def clazz_model(c, u=None):
    return {"classId": c["classId"], "className": c["className"], "phase": c["phase"], "year": c["year"],
            "grade": c.get("grade", ""), "subject": (u or {}).get("subjects", [c.get("subject", "")])[0] if u and u.get("subjects") else c.get("subject", ""),
            "schoolName": S["school"]["name"], "schoolId": S["school"]["id"], "studentCount": sum(1 for m in class_members(c["classId"]) if m["role"] == "student")}


# ---------------------------------------------------------------- envelopes

def ok(data=None, **extra):
    r = {"code": 0, "message": ""}
    if data is not None:
        r["data"] = data
    r.update(extra)
    return r


def fail(code, message):
    return {"code": code, "message": message}


def centre(payload):
    """A centre method: the client unwraps `data`; the OkHttp paths read the same fields at top level."""
    r = {"code": 0, "data": payload}
    if isinstance(payload, dict):
        for k, v in payload.items():
            r.setdefault(k, v)
    return r


def legacy(result=None, status=0, msg="", **extra):
    r = {"code": 0, "statusCode": status, "statusMsg": msg}
    if result is not None:
        r["result"] = result
    r.update(extra)
    return r


# ---------------------------------------------------------------- JXT shell: services/lexin

def lexin_login(p, m):
    u = next((x for x in S["users"].values() if x["username"] == p.get("username") or (x.get("mobile") and x["mobile"] == p.get("username"))), None)
    if not u or u["password"] != p.get("password"):
        return fail(1001, "用户名或密码错误")
    tgt = "TGT-%s-%s" % (u["userId"], uuid.uuid4().hex[:12])
    token = uuid.uuid4().hex
    S["sessions"][tgt] = u["userId"]; S["sessions"][token] = u["userId"]
    classes = user_classes(u)
    tclasses = [{"classId": c["classId"], "className": c["className"], "year": c["year"]} for c in classes]
    children = [{"id": k["userId"], "name": k["name"], "schoolUserId": k["userId"],
                 "classes": [{"classId": c["classId"], "className": c["className"], "year": c["year"]} for c in user_classes(k)]}
                for k in (S["users"][i] for i in u["children"] if i in S["users"])]
    data = {"userId": u["userId"], "name": u["name"], "username": u["username"], "role": ROLE_NO[u["role"]],
            "schoolId": S["school"]["id"], "schoolName": S["school"]["name"],
            "classId": classes[0]["classId"] if classes else "", "apps": ",".join(a["appKey"] for a in S["apps"]),
            "status": u.get("status", ""), "director": u.get("director", 0), "ecampus": 0,
            "mobile": u.get("mobile", ""), "email": u.get("email", ""), "relation": u.get("relation", ""),
            "serviceName": "schoolcloud.example", "tgt": tgt, "token": token, "loadingLatestTime": 0,
            "auth": {"openId": u["userId"], "appkey": "clover", "schoolUserId": u["userId"], "accessToken": token,
                     "classes": tclasses},
            "children": children}
    return ok(data)


def lexin_apps(p, m, uid):
    u = S["users"].get(uid)
    if not u:
        return fail(404, "no such user")
    lst = [{"id": a["appKey"], "appKey": a["appKey"], "name": a["name"], "type": a["type"], "url": a.get("url", ""),
            "icon": "http://%s/services/lexin/app/%s/icon" % (HOST, a["appKey"])} for a in S["apps"]]
    return {"success": True, "token": S["sessions"] and next((t for t, v in S["sessions"].items() if v == uid and not t.startswith("TGT")), uuid.uuid4().hex),
            "schoolhost": HOST, "districthost": HOST, "list": lst}


def lexin_chat_sync(p, m, uid):
    gid, to = p.get("groupId"), p.get("toUserId")
    rows = [c for c in S["chats"] if (gid and c.get("groupId") == gid) or (to and {c["fid"], c["tid"]} == {uid, to}) or
            (not gid and not to and uid in (c["fid"], c["tid"]))]
    count = int(p.get("mesCount") or 20)
    return {"success": True, "list": rows[-count:]}


LEXIN = [
    (r"login", "POST", lexin_login),
    (r"u/([^/]+)/new/web/apps", None, lexin_apps),
    (r"im/([^/]+)/synchronizationChatRecord", None, lexin_chat_sync),
]


# ---------------------------------------------------------------- method API (/api?method=)

def m_class_list(p):
    u = find_user(p)
    return [clazz_model(c, u) for c in user_classes(u)] if u else []


def m_app_source_list(p):
    return centre([{"appKey": a["appKey"], "appName": a["name"], "name": a["name"]} for a in S["apps"]])


def m_user_login(p):
    u = next((x for x in S["users"].values() if x["username"] == p.get("account")), None)
    if not u or hashlib.md5(u["password"].encode()).hexdigest() != (p.get("password") or "").lower():
        return {"code": 0, "statusCode": 0, "statusMsg": "用户名或密码错误"}
    return {"code": 0, "statusCode": 1, "statusMsg": "", "user": user_model(u),
            "classes": [clazz_model(c, u) for c in user_classes(u)], "addon": [], "authInfo": {"sms": 0},
            "missingSubject": False, "missingMobile": not u.get("mobile")}


def m_feed_list(p):
    u = find_user(p)
    limit = int(p.get("limit") or 10)
    cids = set((p.get("classIds") or "").split(",")) - {""} or {c["classId"] for c in user_classes(u)} if u else set()
    feeds = [f for f in reversed(S["feeds"]) if set(c["classId"] for c in f["clazzs"]) & cids]
    if p.get("labelIds"):
        want = set(p["labelIds"].split(","))
        feeds = [f for f in feeds if want & {str(l.get("labelId")) for l in f.get("labels", [])}]
    cursor = p.get("feedIdGet")
    if cursor:
        ids = [f["id"] for f in feeds]
        feeds = feeds[ids.index(cursor) + 1:] if cursor in ids else feeds
    return centre({"data": feeds[:limit], "total": len(feeds)})


def m_noti_unread(p):
    return centre({"total": 0})


def m_banner(p):
    return {"code": 0, "data": []}


def m_store_app_list(p):
    ents = [{"shortName": a["name"], "appName": a["name"], "type": "轻应用" if a["type"] == "h5" else "内部集成应用",
             "callbackAddr": a.get("url", ""), "appStartup": "", "downloadAddr": "", "appKey": a["appKey"],
             "appId": a["appKey"], "appLevel": 1, "icon": ""} for a in S["apps"]]
    return {"code": 0, "data": {"resultEntity": ents}}


METHODS = {
    "jx.class.list": m_class_list,
    "jx.app.source.list": m_app_source_list,
    "jx.user.login": m_user_login,
    "jx.feed.list.temp": m_feed_list,
    "jx.noti.unread.count": m_noti_unread,
    "jx.banner.get": m_banner,
    "store.user.mobile.app.list": m_store_app_list,
}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *a):
        print("%s %s" % (self.command, self.path), flush=True)

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def params(self):
        url = urlsplit(self.path)
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files = {}
        n = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(n) if n else b""
        ctype = self.headers.get("Content-Type") or ""
        if body and ctype.startswith("multipart/form-data"):
            msg = email.message_from_bytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in msg.get_payload():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename():
                    files[name] = (part.get_filename(), part.get_payload(decode=True))
                elif name:
                    p[name] = part.get_payload(decode=True).decode("utf-8", "replace")
        elif body and "json" in ctype:
            try:
                p.update({k: v if isinstance(v, str) else json.dumps(v) for k, v in json.loads(body).items()})
            except ValueError:
                pass
        elif body:
            p.update({k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()})
        return url.path, p, files

    def reply(self, obj, status=200, ctype="application/json; charset=utf-8"):
        data = obj if isinstance(obj, bytes) else (obj if isinstance(obj, str) else json.dumps(obj, ensure_ascii=False)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self):
        path, p, files = self.params()
        path = re.sub(r"/+", "/", path)
        try:
            with LOCK:
                r = route(self.command, path, p, files)
        except Exception as e:  # a stand-in bug must show, not hang the app
            import traceback; traceback.print_exc()
            return self.reply(fail(500, repr(e)), 500)
        if r is None:
            return self.reply(fail(404, "unknown call " + path), 404)
        if isinstance(r, tuple):
            return self.reply(r[0], 200, r[1])
        self.reply(r)


def route(verb, path, p, files):
    if path.endswith("/api") or path == "/api":
        fn = METHODS.get(p.get("method", ""))
        return fn(p) if fn else None
    m = re.match(r"^/(?:[^/]+/)?services/lexin/(.*)$", path)
    if m:
        rest = m.group(1).rstrip("/")
        for pat, v, fn in LEXIN:
            mm = re.fullmatch(pat, rest)
            if mm and (v is None or v == verb):
                return fn(p, verb, *mm.groups())
        return None
    m = re.match(r"^/sso/v1/tickets/(.+)$", path)
    if m:
        if m.group(1) not in S["sessions"]:
            return None
        st = "ST-" + uuid.uuid4().hex[:16]
        S["sessions"][st] = S["sessions"][m.group(1)]
        return (st, "text/plain; charset=utf-8")
    return None


def main():
    global ARGS
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=80)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(__file__), "school.json"))
    ap.add_argument("--prosody-config", default=None)
    ARGS = ap.parse_args()
    load_seed(ARGS.seed)
    srv = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("backend stand-in on 127.0.0.1:%d" % ARGS.port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
