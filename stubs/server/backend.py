#!/usr/bin/env python3
"""Stand-in for the school backend the app calls (its maker's servers can't be had).

One small HTTP server with real state: a school seeded from school.json (users of each role,
classes, subjects, apps, labels) and whatever the app posts (feeds, comments, likes, notices,
albums, files...) kept in memory and served back in the lists and details that read it. It answers
every host the code names (the hosts file in stubs/ points them at 127.0.0.1) and routes by path:
  /api?...&method=<m>         the open-platform / REST method API (envelopes as the app reads them)
  /services/lexin/...         the JXT shell's API (login, apps, profile, notices, albums, files)
  /sso/v1/tickets/<tgt>       CAS service tickets (plain text)
  /service/...*.do            the SVC host (notice SMS, disk dashboard, group settings)
  /upload, /files/<id>        the upload host it hands out, and downloads of what was uploaded
  /lexueserver/..., /cloudlexueserver/...   the learning server (online-disk login, contact trees)
  /page/<name>                the stand-in's own web pages (H5 apps, banners)
Areas: login and profile, apps and app store, classes and subjects, class circle (feeds, uploads,
comments, likes, photo walls), notifications, notices, growth archive, albums, homework, the
wrong-question book, the cloud disk. Centre methods get both envelopes (see centre()).
Chat accounts are made in Debian's prosody (stubs/prosody) for each seeded or created user.
Password fields the app DES-encrypts (EncodeUtil) are read with the openssl tool; the SMS codes the
stand-in "sends" are six digits derived from the phone number (sms_code()).
"""
import argparse, email, email.policy, hashlib, json, os, re, struct, subprocess, threading, time, uuid, zlib
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape as xml_escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote, unquote_plus

LOCK = threading.RLock()
ARGS = None
S = {}          # the store
HOST = "jxt.schoolcloud.example"
BASE = "http://" + HOST
XMPP_DOMAINS = ("schoolcloud.example", "testjxt.stagingsite.example")
ROLE_NO = {"teacher": 4, "parent": 5, "student": 6}


# ---------------------------------------------------------------- store

def load_seed(path):
    seed = json.load(open(path, encoding="utf-8"))
    S.clear()
    S.update(school=seed["school"], subjects=seed["subjects"], apps=seed["apps"], release=seed.get("release"),
             classes={c["classId"]: dict(c) for c in seed["classes"]},
             labels=[dict(l, ownerId="") for l in seed.get("labels", [])], bad_words=seed.get("badWords", []),
             users={}, sessions={}, feeds={}, comments={}, files={}, contexts={}, notis=[], seen={},
             blacklist={}, circle_auth={}, video_auth={}, growth={}, albums={}, pictures={}, notices={},
             groups={}, friends=[], chats=[], settings={}, app_msgs=[], banners=[], ads=[], next_id=[1000],
             appraise_items=[], appraisals=[], remarks=[], homeworks={}, hw_commits={}, hw_locks={}, hw_substitute={},
             questions={}, ctb_shares={}, papers=list(seed.get("papers", [])), sms=[], feedback=[], parent_groups={}, activity={}, ctb_tags=[dict(t, owner="") for t in seed.get("ctbTags", [])],
             knowledge=seed.get("knowledge", []), disk={}, receives={}, exams=list(seed.get("exams", [])), question_bank=seed.get("questionBank", []), resources=json.loads(json.dumps(seed.get("resources", {}))))
    for u in seed["users"]:
        add_user(dict(u))
    for a in seed.get("chatAccounts", []):  # chat-only accounts: the system administrator feedback goes to, the group relay
        set_password(dict(a), a["password"])
    for i in seed.get("appraiseItems", []):
        S["appraise_items"].append({"appraiseId": next_id(), "appraiseName": i["name"], "appraiseType": int(i["type"]),
                                    "type": i["type"], "ownerId": ""})
    for b in seed.get("banners", []):
        fid = store_file("banner.png", placeholder_png(b.get("color", [90, 160, 90]), 64, 24), "")
        S["banners"].append({"bannerName": b["bannerName"], "bannerUrl": page_url(b.get("page", "news")),
                             "imgLarge": file_url(fid), "imgSmall": file_url(fid)})
    if seed.get("splash"):  # the launch picture jx.splash.get and the JXT splash serve, with its days
        sp = seed["splash"]
        S["splash"] = dict(sp, fileId=store_file("splash.png", placeholder_png(sp["color"], 72, 128), ""), time=now_ms())
    empty_zip = b"PK\x05\x06" + bytes(18)  # an empty zip archive stands in for each APK package
    for a in S["apps"]:
        if a.get("package"):  # an installable app's package, fetched by its file id or name
            a["downloadAddr"] = file_url(store_file(a["package"], empty_zip, ""))
    if S["release"] and S["release"].get("package"):
        # the release's package that jx.app.upgrade offers
        S["release"] = dict(S["release"], fileId=store_file(S["release"]["package"], empty_zip, ""), md5=hashlib.md5(empty_zip).hexdigest())


def next_id():
    S["next_id"][0] += 1
    return S["next_id"][0]


def now_ms():
    return int(time.time() * 1000)


def add_user(u):
    u.setdefault("classIds", []); u.setdefault("children", []); u.setdefault("status", "")
    u.setdefault("subjects", []); u.setdefault("relation", ""); u.setdefault("mobile", ""); u.setdefault("email", "")
    u.setdefault("canModifyPwd", True); u.setdefault("openReg", True); u.setdefault("canBoundAccount", True)
    S["users"][u["userId"]] = u
    if ARGS and ARGS.prosody_config:
        for host in XMPP_DOMAINS:
            subprocess.run(["prosodyctl", "--config", ARGS.prosody_config, "register", u["userId"], host, u["password"]],
                           stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return u


def set_password(u, password):
    u["password"] = password
    if ARGS and ARGS.prosody_config:
        for host in XMPP_DOMAINS:
            subprocess.run(["prosodyctl", "--config", ARGS.prosody_config, "register", u["userId"], host, password],
                           stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def user_classes(u):
    """The classes a user belongs to; a parent's are the children's."""
    if not u:
        return []
    ids = list(u["classIds"])
    for cid in u["children"]:
        for k in S["users"].get(cid, {}).get("classIds", []):
            if k not in ids:
                ids.append(k)
    return [S["classes"][i] for i in ids if i in S["classes"]]


def class_members(class_id, role=None):
    """Members of a class; parents belong through their children."""
    out = []
    for u in S["users"].values():
        if class_id in [c["classId"] for c in user_classes(u)] and (role is None or u["role"] == role):
            out.append(u)
    return out


def parents_of(uid):
    return [p for p in S["users"].values() if uid in p["children"]]


def find_user(p, *keys):
    for key in keys or ("userId", "uid", "ownerId", "studentId", "teacherId", "curUserId"):
        v = p.get(key)
        if v and v in S["users"]:
            return S["users"][v]
    tok = p.get("access_token") or p.get("tgt") or p.get("openId")
    uid = S["sessions"].get(tok) if tok else None
    if not uid and p.get("openId") in S["users"]:
        uid = p["openId"]
    return S["users"].get(uid) if uid else None


def subject_name(code):
    return next((s["name"] for s in S["subjects"] if s["code"] == code), "")


def user_url(uid):
    return "%s/services/lexin/u/%s/avatar" % (BASE, uid)


def avatar(u):
    url = user_url(u["userId"])
    return {"small": url, "middle": url, "large": url}


def user_model(u):
    if not u:
        return {}
    return {"userId": u["userId"], "userName": u["name"], "roleName": u["role"], "mobile": u.get("mobile", ""),
            "loginName": u["username"], "avatar": avatar(u), "active": True,
            "namePinYin": u.get("pinyin", u["username"]), "firstLetter": (u.get("pinyin") or u["username"])[:1].upper()}


def clazz_model(c, u=None):
    subj = c["subjects"][0] if c.get("subjects") else ""
    if u and u["role"] == "teacher":  # a teacher's own subject; none yet until the teacher picks one
        subj = u["subjects"][0] if u.get("subjects") else ""
    return {"classId": c["classId"], "className": c["className"], "phase": c["phase"], "year": c["year"],
            "classCode": c.get("classCode", ""), "schoolId": S["school"]["id"], "schoolName": S["school"]["name"],
            "subject": subj, "subjectName": subject_name(subj),
            "studentCount": len(class_members(c["classId"], "student"))}


def third_class(c):
    return {"classId": c["classId"], "className": c["className"], "year": c["year"], "schoolId": S["school"]["id"]}


# ---------------------------------------------------------------- envelopes

def ok(data=None, **extra):
    """Lexin and new-style replies: {code:0, message, data}; the lexin beans also read success/msg."""
    r = {"code": 0, "message": "", "success": True, "msg": ""}
    if data is not None:
        r["data"] = data
    r.update(extra)
    return r


def fail(code, message):
    return {"code": code, "message": message, "success": False, "msg": message}


def centre(payload):
    """A centre method: the client unwraps `data`; the OkHttp paths read the same fields at top level.
    ApiHttpManager.handleResponse reads `data` once more from the unwrapped text, so an object
    payload also carries itself under `data` (unless it has a `data` of its own)."""
    if isinstance(payload, dict):
        inner = dict(payload)
        if "data" not in inner:
            inner["data"] = dict(payload)
        r = dict(payload)
        r.update(code=0, data=inner)
        return r
    return {"code": 0, "data": payload}


def legacy(result=None, status=0, msg="", **extra):
    r = {"code": 0, "statusCode": status, "statusMsg": msg}
    if result is not None:
        r["result"] = result
    r.update(extra)
    return r


# ---------------------------------------------------------------- files, uploads, pictures

def placeholder_png(rgb, w=48, h=48):
    """A solid-colour PNG: the stand-in's pictures for avatars and banners nobody uploaded."""
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def store_file(name, data, owner):
    fid = str(next_id())
    S["files"][fid] = {"id": fid, "name": name, "data": data, "owner": owner, "time": now_ms()}
    return fid


def file_url(fid):
    return "%s/files/%s" % (BASE, fid)


def page_url(name):
    return "%s/page/%s" % (BASE, name)


CTYPES = {"jpg": "image/jpeg", "jpeg": "image/jpeg", "png": "image/png", "gif": "image/gif", "mp3": "audio/mpeg",
          "wav": "audio/x-wav", "mp4": "video/mp4", "pdf": "application/pdf", "txt": "text/plain; charset=utf-8"}


def ctype_of(name):
    return CTYPES.get(name.rsplit(".", 1)[-1].lower(), "application/octet-stream")


def new_context(kind, **info):
    """An upload ticket: the file sent with this contextId is tied to what `info` names."""
    cid = uuid.uuid4().hex
    S["contexts"][cid] = dict(info, kind=kind, fileId=None)
    return cid


def upload_info(cid, owner):
    token = hashlib.md5((cid + owner).encode()).hexdigest()
    return {"host": BASE + "/upload", "params": "appKey=clover&contextId=%s&expires=%d&token=%s" % (cid, int(time.time()) + 3600, token),
            "contextId": cid, "url": "%s/files/ctx/%s" % (BASE, cid), "method": "POST", "status": 0, "storgeType": 0}


def attach_from_info(info, uploader, kind, **ctx):
    """The attachments a publish or comment announces, each with its upload ticket."""
    attaches, file_infos = [], []
    for i, a in enumerate(info):
        cid = new_context(kind, index=i, **ctx)
        att = {"attachId": next_id(), "attachName": a.get("fileName", ""), "attachType": int(a.get("attachType", 0)),
               "attachSize": 0, "duration": int(float(a.get("duration") or 0)), "contextId": cid, "viewCount": 0}
        attaches.append(att)
        file_infos.append({"fileName": a.get("fileName", ""), "beforeInfo": upload_info(cid, uploader)})
    return attaches, file_infos


def attachment_model(a):
    fid = a.get("fileId")
    url = a.get("url") or (file_url(fid) if fid else "%s/files/ctx/%s" % (BASE, a.get("contextId", "")))
    return {"attachId": a["attachId"], "attachName": a["attachName"], "attachSize": a["attachSize"],
            "attachType": a["attachType"], "duration": a["duration"], "thumbUrl": url, "previewUrl": url,
            "downloadUrl": url, "viewCount": a.get("viewCount", 0), "fileId": fid or ""}


def upload(p, files):
    """The upload host: a multipart POST with the ticket's fields and a `file` part."""
    cid = p.get("contextId", "")
    ctx = S["contexts"].get(cid)
    part = files.get("file") or next(iter(files.values()), None)
    if not part:
        return {"status": 3, "code": 1, "message": "no file"}
    owner = ctx.get("owner", "") if ctx else ""
    fid = store_file(part[0], part[1], owner)
    if ctx:
        ctx["fileId"] = fid
        for att in context_attachments(ctx):
            if att.get("contextId") == cid:
                att["fileId"] = fid
                att["attachSize"] = len(part[1])
    return {"status": 0, "code": 0, "message": "", "data": {"url": file_url(fid), "fileId": fid}}


def context_attachments(ctx):
    if ctx["kind"] == "feed":
        return S["feeds"].get(ctx["feedId"], {}).get("attachments", [])
    if ctx["kind"] == "comment":
        return S["comments"].get(ctx["commentId"], {}).get("attachments", [])
    return []


def download(path):
    m = re.fullmatch(r"/files/ctx/([^/]+)", path)
    if m:
        ctx = S["contexts"].get(m.group(1))
        fid = ctx and ctx.get("fileId")
    else:
        fid = path.rsplit("/", 1)[-1]
    f = S["files"].get(fid) or next((f for f in S["files"].values() if f["name"] == fid and not f["owner"]), None)
    if not f:
        return None
    return (f["data"], ctype_of(f["name"]))


# ---------------------------------------------------------------- JXT shell: services/lexin

def lx_user(uid):
    return S["users"].get(uid)


def login_data(u):
    tgt = "TGT-%s-%s" % (u["userId"], uuid.uuid4().hex[:12])
    token = uuid.uuid4().hex
    S["sessions"][tgt] = u["userId"]; S["sessions"][token] = u["userId"]
    classes = user_classes(u)
    children = [{"id": k["userId"], "name": k["name"], "schoolUserId": k["userId"],
                 "classes": [third_class(c) for c in user_classes(k)]}
                for k in (S["users"][i] for i in u["children"] if i in S["users"])]
    splash = S.get("splash")
    return {"userId": u["userId"], "name": u["name"], "username": u["username"], "role": ROLE_NO[u["role"]],
            "schoolId": S["school"]["id"], "schoolName": S["school"]["name"],
            "classId": classes[0]["classId"] if classes else "", "apps": ",".join(a["appKey"] for a in apps_for(u)),
            "status": u.get("status", ""), "director": u.get("director", 0), "ecampus": 0,
            "mobile": u.get("mobile", ""), "email": u.get("email", ""), "relation": u.get("relation", ""),
            "canModifyPwd": u["canModifyPwd"], "openReg": u["openReg"], "canBoundAccount": u["canBoundAccount"],
            "cloudSchool": S["school"].get("cloudSchool", False), "serviceName": XMPP_DOMAINS[0], "tgt": tgt, "token": token,
            "loadingLatestTime": splash["time"] if splash else 0,
            "auth": {"openId": u["userId"], "appkey": "clover", "schoolUserId": u["userId"], "accessToken": token,
                     "classes": [third_class(c) for c in classes]},
            "children": children}


def lexin_login(p, verb):
    name = p.get("username", "")
    u = next((x for x in S["users"].values() if x["username"] == name or (x.get("mobile") and x["mobile"] == name)), None)
    if not u or u["password"] != p.get("password"):
        return fail(1001, "用户名或密码错误")
    return ok(login_data(u))


def apps_for(u):
    return [a for a in S["apps"] if not u or u["role"] in a.get("roles", [u["role"]])]


def class_app(a, u):
    h5 = a["type"] in ("轻应用", "网页应用", "免安装应用")
    return {"id": a["appKey"], "name": a["shortName"], "icon": "%s/services/lexin/app/%s/icon" % (BASE, a["appKey"]),
            "type": a["type"], "url": page_url(a["page"]) if h5 else "", "appTerminalType": "h5" if h5 else "apk" if a.get("appStartup") else "android",
            **({"compPKG": a["appStartup"].split("&")[0], "compCLS": a["appStartup"].split("&")[-1],
                "download_url": a.get("downloadAddr", "")} if a.get("appStartup") else {}),
            "appStatus": "0" if a["appKey"] in u.get("removedApps", []) else "1",
            "appVersion": "1.0", "appSize": 0, "description": a.get("description", a["shortName"]),
            "devName": S["school"]["name"], "modifyDate": "", "screenshots": []}


def lexin_apps(p, verb, uid):
    u = lx_user(uid)
    if not u:
        return fail(404, "no such user")
    token = next((t for t, v in S["sessions"].items() if v == uid and not t.startswith(("TGT", "ST-"))), "")
    lst = [class_app(a, u) for a in apps_for(u) if a["appKey"] not in u.get("removedApps", [])]
    return ok(token=token, schoolhost=HOST, districthost=HOST, list=lst)


def lexin_app_icon(p, verb, key):
    color = [int(hashlib.md5(key.encode()).hexdigest()[i:i + 2], 16) // 2 + 64 for i in (0, 2, 4)]
    return (placeholder_png(color), "image/png")


def lexin_avatar(p, verb, uid, big=None):
    u = lx_user(uid)
    if u and u.get("avatarFile") in S["files"]:
        f = S["files"][u["avatarFile"]]
        return (f["data"], ctype_of(f["name"]))
    if not u:
        return None
    color = {"teacher": [40, 110, 190], "parent": [200, 120, 40], "student": [60, 160, 90]}[u["role"]]
    return (placeholder_png(color, 96 if big else 48, 96 if big else 48), "image/png")


def lexin_group_avatar(p, verb, gid):
    g = S["groups"].get(gid) or S["classes"].get(gid)
    return (placeholder_png([150, 90, 170]), "image/png") if g else None


def lexin_invite(p, verb):
    u = S["users"].get(p.get("uid", ""))
    if not u:
        return None
    return ("<html><head><meta charset='utf-8'><title>%s</title></head><body>%s · %s</body></html>"
            % (S["school"]["name"], u["name"], S["school"]["name"]), "text/html; charset=utf-8")


def lexin_file(p, verb, fid, thumb=None):
    return download("/files/" + fid)


def lexin_chat_sync(p, verb, uid):
    gid, to = p.get("groupId"), p.get("toUserId")
    rows = [c for c in S["chats"] if (gid and c.get("groupId") == gid) or (to and {str(c["fid"]), c["tid"]} == {uid, to}) or
            (not gid and not to and uid in (str(c["fid"]), c["tid"]))]
    count = int(p.get("mesCount") or 20)
    return ok(list=rows[-count:])


def lexin_conversations(p, verb, uid):
    return ok(list=[c for c in S["chats"] if uid in (str(c["fid"]), c["tid"])][-50:])


def lexin_splash(p, verb, uid):
    s = S.get("splash")
    return ok({"url": file_url(s["fileId"]), "time": s["time"]} if s else {})


def user_settings(uid):
    return S["settings"].setdefault(uid, {"soundRemind": True, "vibrationRemind": True, "tweenNotice": True,
                                          "infoNotice": True, "groupNotice": True, "weiKeNotice": True,
                                          "homeWorkNotice": True, "examNotice": True, "atMeNotice": True})


def lexin_notice_config(p, verb, uid):
    s = user_settings(uid)
    s.update({k: p[k] == "true" for k in s if k in p})
    return ok()


def lexin_notice(p, verb, uid, nid):
    n = S["notices"].get(nid)
    if not n or (uid not in n["receivers"] and uid != n["uid"]):
        return fail(1, "通知不存在")
    if uid != n["uid"]:
        n["read"].add(uid)
    return ok(list=[notice_item(n, uid)])


def forums_for(u):
    out = []
    for c in user_classes(u):
        out.append({"id": int(c["classId"]), "name": c["className"], "fieldId": 2 if u["role"] == "parent" else 1,
                    "set": 2 if c["classId"] in u.get("mutedForums", []) else 1})
    for g in S["groups"].values():
        if u["userId"] in g["members"]:
            out.append({"id": int(g["id"]), "name": g["name"], "fieldId": 3,
                        "set": 2 if g["id"] in u.get("mutedForums", []) else 1})
    return out


def ads_for(u):
    want = {"teacher": (0, 1, 3, 5), "parent": (0, 2, 3, 6), "student": (0, 4, 5, 6)}[u["role"]]
    return [a for a in S["ads"] if a["role"] in want]


def lexin_preload(p, verb, uid):
    u = lx_user(uid)
    if not u:
        return fail(404, "no such user")
    keys = set((p.get("keys") or "ad,forum,notice_config,notice_center").split(","))
    r = ok()
    if "notice_config" in keys:
        r["noticeConfig"] = user_settings(uid)
    if "forum" in keys:
        r["forumList"] = forums_for(u)
    if "ad" in keys:
        r["adsList"] = ads_for(u)
    if "notice_center" in keys:
        token = next((t for t, v in S["sessions"].items() if v == uid and not t.startswith(("TGT", "ST-"))), "")
        nc = {"token": token, "schoolhost": HOST, "districthost": HOST}
        msgs = [m for m in S["app_msgs"] if m["uid"] == uid]
        if msgs:
            nc["message"] = {"id": msgs[-1]["id"], "content": msgs[-1]["content"], "time": msgs[-1]["time"]}
        r["noticeCenterMap"] = nc
    return r


def lexin_password_uri(p, verb, uid):
    return ok(page_url("password?uid=" + uid))


def lexin_personal_info(p, verb, uid):
    u = lx_user(uid)
    if not u:
        return fail(404, "no such user")
    classes = user_classes(u)
    child = S["users"].get(u["children"][0]) if u["children"] else None
    parent = (parents_of(uid) or [None])[0]
    school = S["school"] if u.get("schoolId", S["school"]["id"]) else {}
    return ok(verify=False, schoolName=school.get("name"), schoolId=school.get("id"),
              className=",".join(c["className"] for c in classes), stdno=u.get("stdno", ""),
              childName=child["name"] if child else "", childUid=child["userId"] if child else "",
              parentName=parent["name"] if parent else "", mobile=u["mobile"], email=u["email"],
              needConfirmEmail="false", name=u["name"])


def lexin_personal_perfect(p, verb, uid):
    u = lx_user(uid)
    if not u or not p.get("name"):
        return fail(1, "姓名不能为空")
    u["name"] = p["name"]
    if p.get("code"):
        u["stdno"] = p["code"]
    return ok()


def related(me, u):
    """A parent and their child, or a teacher and a member (or a member's parent) of one of the teacher's classes."""
    if not me or me is u:
        return False
    if u["userId"] in me["children"] or me["userId"] in u["children"]:
        return True
    shared = {c["classId"] for c in user_classes(me)} & {c["classId"] for c in user_classes(u)}
    return bool(shared) and "teacher" in (me["role"], u["role"])


def lexin_space_info(p, verb, uid, suid):
    me, u = lx_user(uid), lx_user(suid)
    if not u:
        return fail(404, "no such user")
    friend = next((f for f in S["friends"] if {f["from"], f["to"]} == {uid, suid}), None)
    feeds = [f for f in S["feeds"].values() if f["ownerId"] == suid and not f["deleted"] and f["kind"] == "feed"]
    return ok(id=u["userId"], schoolUserId=u["userId"], name=u["name"], role=u["role"], schoolName=S["school"]["name"],
              classNames=",".join(c["className"] for c in user_classes(u)), mobile=u["mobile"], status=u["status"],
              feed=feeds[-1]["content"] if feeds else "", feedError=False, decorationError=False, decoration=[],
              friendStatus=None if not friend else ("1" if friend["status"] == "true" else "0"),
              relativeStatus=related(me, u),
              creditGet="0", creditLast="0", creditLevel="1")


# friends

def lexin_friend_apply(p, verb, uid):
    to = p.get("friendUid", "")
    if to not in S["users"] or to == uid:
        return fail(1, "no such user")
    apply = {"id": str(next_id()), "from": uid, "to": to, "script": p.get("script", ""), "status": ""}
    S["friends"].append(apply)
    name = S["users"][uid]["name"]
    push_sys(to, "new_apply", apply["script"], name, id=apply["id"], uid=uid, uName=name, post_script=apply["script"])
    return ok(apply["id"])


def lexin_friend_remove(p, verb, uid):
    to = p.get("friendUid", "")
    if any({f["from"], f["to"]} == {uid, to} and f["status"] == "true" for f in S["friends"]):
        name = S["users"][uid]["name"]
        push_sys(to, "friend_remove", name + "将你从好友列表中删除了", name, uid=uid, uName=name)
    S["friends"] = [f for f in S["friends"] if {f["from"], f["to"]} != {uid, to}]
    return ok()


def lexin_friend_deal(p, verb, uid):
    f = next((f for f in S["friends"] if f["id"] == p.get("applyId") and f["to"] == uid), None)
    if not f:
        return fail(1, "no such apply")
    f["status"] = "true" if p.get("agree") == "true" else "false"
    name = S["users"][uid]["name"]
    push_sys(f["from"], "apply_success" if f["status"] == "true" else "apply_fail",
             name + ("同意了你的好友请求" if f["status"] == "true" else "拒绝了你的好友请求"), name, uid=uid, uName=name)
    return ok(f["status"] == "true")


def lexin_friend_status(p, verb, uid):
    ids = set((p.get("ids") or "").split(",")) - {""}
    out = []
    for f in S["friends"]:
        other = f["to"] if f["from"] == uid else f["from"] if f["to"] == uid else None
        if other and (p.get("all") == "true" or other in ids):
            out.append({"friend_id": other, "friend_status": f["status"]})
    return ok(out)


# notices (TweetServiceImpl)

def notice_item(n, uid):
    item = dict(n["notice"])
    readers = n["receivers"]
    item.update(id=n["id"], uid=n["uid"], owenerName=S["users"][n["uid"]]["name"], receipt=n["receipt"],
                createDate=iso(n["dateline"] * 1000),
                classesName=",".join(S["classes"][c]["className"] for c in n["classIds"] if c in S["classes"]),
                hasSent=n["dateline"] <= time.time(), readCount=len(n["read"]), notReadCount=len(readers) - len(n["read"]),
                totalCount=len(readers), readStatus=2 if uid in n["read"] or uid == n["uid"] else 1,
                receiptStatus=0 if not n["receipt"] else 2 if uid in n["receipted"] else 1)
    return item


def lexin_notice_list(p, verb, uid):
    mine = p.get("mine") == "true"
    lst = [n for n in reversed(list(S["notices"].values()))
           if (n["uid"] == uid if mine else (uid in n["receivers"] and n["dateline"] <= time.time()))]
    page, limit = int(p.get("page") or 1), int(p.get("limit") or 20)
    page = max(page, 1)
    items = [notice_item(n, uid) for n in lst[(page - 1) * limit: page * limit]]
    for n in lst[(page - 1) * limit: page * limit]:
        if uid != n["uid"]:
            n["read"].add(uid)
    return ok(list=items)


def publish_notice(p, uid, admin):
    try:
        notice = json.loads(p.get("notice") or "{}")
    except ValueError:
        return fail(1, "bad notice")
    ids = (p.get("receiverIds") or "").split(",")
    if admin:  # an administrator picks grades or classes; their members of the picked roles receive it
        roles = (p.get("roles") or "").split(",")
        cids = [c["classId"] for c in S["classes"].values() if c["classId"] in ids or c.get("grade") in ids]
        ids = [m["userId"] for c in cids for m in class_members(c) if m["role"] in roles and m["userId"] != uid]
    receivers = list(dict.fromkeys(r for r in ids if r in S["users"]))
    if not receivers:
        return fail(1, "没有接收人")
    nid = str(next_id())
    dateline = int(p.get("dateline") or 0) or int(time.time())
    class_ids = sorted({c["classId"] for r in receivers for c in user_classes(S["users"][r])})
    S["notices"][nid] = {"id": nid, "uid": uid, "notice": notice, "receivers": receivers, "classIds": class_ids,
                         "receipt": int(p.get("receipt") or 0), "dateline": dateline, "read": set(), "receipted": set(),
                         "senderName": p.get("senderName", ""), "roles": p.get("roles", ""), "admin": admin}
    for r in receivers:
        S["app_msgs"].append({"id": "n" + nid, "uid": r, "content": notice.get("title") or notice.get("words", ""),
                              "time": dateline * 1000})
    return ok(nid)


def lexin_notice_publish(p, verb, uid):
    return publish_notice(p, uid, False)


def lexin_notice_admin_publish(p, verb, uid):
    return publish_notice(p, uid, True)


def lexin_notice_receipt(p, verb, uid, nid):
    n = S["notices"].get(nid)
    if not n or uid not in n["receivers"]:
        return fail(1, "通知不存在")
    n["read"].add(uid); n["receipted"].add(uid)
    return ok()


def lexin_notice_delete(p, verb, uid, nid):
    n = S["notices"].get(nid)
    if not n or n["uid"] != uid:
        return fail(1, "通知不存在")
    del S["notices"][nid]
    return ok()


def lexin_notice_receivers(p, verb, uid):
    """Groups of receivers for a new notice: each class of the host with its members."""
    u = lx_user(uid)
    groups = []
    for c in user_classes(u):
        members = [m for m in class_members(c["classId"]) if m["userId"] != uid]
        groups.append({"name": c["className"], "list": [{"id": m["userId"], "name": m["name"], "mobile": m["mobile"],
                                                         "sortLetters": m["username"][:1].upper()} for m in members]})
    return ok(groups)


def lexin_notice_classes(p, verb, uid, nid):
    n = S["notices"].get(nid)
    if not n:
        return fail(1, "通知不存在")
    in_class = lambda r, c: c in [k["classId"] for k in user_classes(S["users"][r])]
    out = []
    for c in n["classIds"]:
        read = sum(1 for r in n["read"] if in_class(r, c))
        out.append({"classId": c, "className": S["classes"][c]["className"], "readCount": read,
                    "notReadCount": sum(1 for r in n["receivers"] if in_class(r, c)) - read})
    return ok(out)


# tags, class files, classes

def lexin_tag_notification(p, verb, uid):
    u = lx_user(uid)
    grades = {}
    for c in user_classes(u):
        grades.setdefault(c.get("grade", ""), []).append(
            {"id": c["classId"], "name": c["className"].replace(c.get("grade", ""), "", 1), "sortLetters": c["className"][:1],
             "mobile": "", "checked": False})  # the app puts the grade's title before a class's name
    return ok(list=[{"id": g, "title": g, "selected": False, "enabled": True, "clazzs": cl}
                    for g, cl in grades.items()])


def lexin_tag_subjects(p, verb, uid):
    u = lx_user(uid)
    codes = u["subjects"] if u and u["subjects"] else [s for c in user_classes(u) for s in c.get("subjects", [])]
    seen = []
    for s in codes:
        if s not in seen:
            seen.append(s)
    return ok(list=[{"id": s, "title": subject_name(s), "num": 0} for s in seen])


def lexin_tag_courses(p, verb, uid, subject):
    return ok(list=[{"id": "%s-%s" % (subject, c["classId"]), "title": "%s %s" % (c["className"], subject_name(subject)), "num": 0}
                    for c in user_classes(lx_user(uid)) if subject in c.get("subjects", [])])


def lexin_tag_classrooms(p, verb, uid, course):
    cid = course.rsplit("-", 1)[-1]
    c = S["classes"].get(cid)
    return ok(list=[{"id": c["classId"], "title": c["className"], "num": len(class_members(cid, "student"))}] if c else [])


def lexin_classfile_list(p, verb, uid):
    cid = p.get("classId", "")
    name = p.get("name", "")
    lst = [f for f in S["files"].values() if cid in f.get("classIds", ()) and name in f["name"]]
    if p.get("maxId"):
        lst = [f for f in lst if int(f["id"]) < int(p["maxId"])]
    if p.get("minId"):
        lst = [f for f in lst if int(f["id"]) > int(p["minId"])]
    lst = sorted(lst, key=lambda f: -int(f["id"]))[: int(p.get("limit") or 20)]
    return ok(list=[{"id": f["id"], "uid": f["owner"], "resName": f["name"].rsplit(".", 1)[0], "suffix": f["name"].rsplit(".", 1)[-1] if "." in f["name"] else "",
                     "size": len(f["data"]), "fileType": 1 if ctype_of(f["name"]).startswith("image") else 0,
                     "dateline": f["time"] // 1000, "url": file_url(f["id"])} for f in lst])


def lexin_classfile_upload(p, verb, uid, files):
    u = lx_user(uid)
    if "classIds" in p:  # the publisher's chosen classes; none chosen means all of the user's classes
        cids = [c for c in p["classIds"].split(",") if c] or [c["classId"] for c in user_classes(u)]
    elif "classId" in p or "fileType" in p:  # a class file
        cids = [p.get("classId") or (user_classes(u)[0]["classId"] if user_classes(u) else "")]
    else:  # no class named: the user's own file, such as a chat's picture or video
        cids = []
    ids = []
    for name, (fname, data) in files.items():
        fid = store_file(fname, data, uid)
        S["files"][fid]["classIds"] = cids
        ids.append(fid)
    return ok(ids, status=0)


def lexin_class_list(p, verb, uid):
    u = lx_user(uid)
    # the screens show level + name; the class name already holds the grade, as jx.class.list gives it
    return ok(list=[{"id": int(c["classId"]), "name": c["className"], "level": "",
                     "director": S["users"].get(c.get("director"), {}).get("name", ""),
                     "memberCount": len(class_members(c["classId"])), "xjClassId": c["classId"]} for c in user_classes(u)])


def lexin_class_teacher_list(p, verb, uid):
    u = lx_user(uid)
    return ok(list=[{"id": c["classId"], "title": c["className"]} for c in user_classes(u)])


def lexin_update_status(p, verb, uid):
    u = lx_user(uid)
    if not u:
        return fail(404, "no such user")
    u["status"] = p.get("text", "")
    return ok()


def lexin_appstore_list(p, verb, uid, scope=None):
    u = lx_user(uid)
    lst = [class_app(a, u) for a in S["apps"] if (not p.get("appName") or p["appName"] in a["shortName"])]
    return ok(list=page_of(lst, p))


def lexin_appstore_categories(p, verb, uid, scope):
    types = []
    for a in S["apps"]:
        if a["type"] not in types:
            types.append(a["type"])
    return ok(list=[{"id": t, "name": t} for t in types])


def lexin_appstore_change(p, verb, uid, appid, op):
    u = lx_user(uid)
    if not u or not any(a["appKey"] == appid for a in S["apps"]):
        return fail(1, "应用不存在")
    removed = [k for k in u.get("removedApps", []) if k != appid]
    u["removedApps"] = removed + ([appid] if op == "remove" else [])
    return ok()


def lexin_appstore_details(p, verb, uid, appid):
    u, a = lx_user(uid), next((a for a in S["apps"] if a["appKey"] == appid), None)
    if not u or not a:
        return fail(1, "应用不存在")
    return ok(class_app(a, u))


def lexin_update_avatar(p, verb, uid, files):
    u = lx_user(uid)
    part = files.get("file") or next(iter(files.values()), None)
    if not u or not part:
        return fail(1, "no file")
    u["avatarFile"] = store_file(part[0], part[1], uid)
    return ok(user_url(uid))


# albums (clover tasks)

def album_model(a, uid):
    pics = [x for x in S["pictures"].values() if x["albumId"] == a["id"]]
    c = S["classes"].get(a["classId"], {})
    return {"id": a["id"], "name": a["name"], "description": a["description"], "count": str(len(pics)),
            "uid": a["uid"], "ismanager": 1 if a["uid"] == uid or S["users"].get(uid, {}).get("role") == "teacher" else 0,
            "resourceId": pics[-1]["fileId"] if pics else "", "thumbUrl": file_url(pics[-1]["fileId"]) if pics else "",
            "classId": a["classId"], "classFullName": c.get("className", ""), "dateline": time.strftime("%Y-%m-%d", time.localtime(a["time"] / 1000)),
            "power": "1", "photoCount": len(pics), "creatorId": a["uid"], "isManager": 1 if a["uid"] == uid else 0,
            "className": c.get("className", ""), "latestPicId": pics[-1]["id"] if pics else 0,
            "createTime": time.strftime("%Y-%m-%d", time.localtime(a["time"] / 1000))}


def page_of(lst, p, default_limit=20):
    page, limit = max(int(p.get("page") or 1), 1), int(p.get("limit") or default_limit)
    return lst[(page - 1) * limit: page * limit]


def lexin_album_list(p, verb, uid, cid):
    lst = [a for a in S["albums"].values() if a["classId"] == cid]
    return ok(list=[album_model(a, uid) for a in page_of(lst, p)])


def lexin_album_power(p, verb, uid):
    cids = [c["classId"] for c in user_classes(lx_user(uid))]
    return ok(list=[album_model(a, uid) for a in S["albums"].values() if a["classId"] in cids])


def lexin_album_pictures(p, verb, uid, aid):
    lst = [x for x in S["pictures"].values() if str(x["albumId"]) == aid]
    return ok(list=[{"id": x["id"], "resourceId": x["fileId"], "resourceModuleId": int(x["fileId"]),
                     "description": x["description"], "dateline": x["time"] // 1000} for x in page_of(lst, p)])


def lexin_album_pictures_delete(p, verb, uid, aid):
    ids = set((p.get("ids") or "").split(","))
    for k in [k for k, x in S["pictures"].items() if str(x["albumId"]) == aid and x["fileId"] in ids]:
        del S["pictures"][k]
    return ok()


def lexin_album_upload(p, verb, uid, aid, files):
    a = S["albums"].get(int(aid)) if aid.isdigit() else None
    if not a:
        return fail(1, "相册不存在")
    ids = []
    for name in sorted(files):
        fid = store_file(files[name][0], files[name][1], uid)
        pid = next_id()
        S["pictures"][pid] = {"id": pid, "albumId": a["id"], "fileId": fid, "description": p.get("description", ""),
                              "uid": uid, "time": now_ms()}
        ids.append(fid)
    return ok(message="", resourceIds=ids)


def lexin_group_album_list(p, verb, uid, gid):
    lst = [a for a in S["albums"].values() if a.get("groupId") == gid]
    return ok(list=[{"id": a["id"], "uid": a["uid"], "name": a["name"], "description": a["description"],
                     "ismanager": 1 if a["uid"] == uid else 0, "count": len([x for x in S["pictures"].values() if x["albumId"] == a["id"]]),
                     "rId": "", "fieldId": p.get("fieldId", "3")} for a in page_of(lst, p)])


# account pages of the screens (LexinRequest)

def lexin_relation(p, verb, uid):
    u = lx_user(uid)
    u["relation"] = p.get("relation", "")
    return ok()


def lexin_password(p, verb, uid):
    u = lx_user(uid)
    if u["password"] != p.get("oldPassword"):
        return fail(2, "原密码错误")
    if not p.get("newPassword"):
        return fail(3, "新密码不能为空")
    set_password(u, p["newPassword"])
    return ok()


def lexin_email(p, verb, uid):
    lx_user(uid)["email"] = p.get("email", "")
    return ok()


def lexin_mobile_code(p, verb, uid):
    mobile = p.get("mobile", "")
    if users_by_mobile(mobile):
        return fail(2, "手机号已被绑定")
    S["sms"].append({"mobile": mobile, "code": sms_code(mobile), "time": now_ms()})
    return ok()


def lexin_mobile_bind(p, verb, uid):
    if not code_matches(p.get("mobile", ""), p.get("code")):
        return fail(4, "验证码错误")
    lx_user(uid)["mobile"] = p["mobile"]
    return ok()


def lexin_parents(p, verb, uid):
    return ok([{"id": x["userId"], "name": x["name"], "relation": x["relation"], "mobile": x["mobile"]} for x in parents_of(uid)])


def lexin_regist(p, verb, uid):
    """A student registers an account for a parent bound to them (type 6, the host's role), or a parent for a child."""
    host = lx_user(uid)
    if not p.get("mobile") or not p.get("password") or not p.get("name"):
        return fail(1, "信息不完整")
    if any(x["username"] == p["mobile"] or x["mobile"] == p["mobile"] for x in S["users"].values()):
        return fail(2, "该手机号已注册")
    new_uid = str(next_id())
    role = "student" if host and host["role"] == "parent" else "parent"
    u = add_user({"userId": new_uid, "username": p["mobile"], "mobile": p["mobile"], "password": p["password"],
                  "name": p["name"], "role": role})
    if role == "parent" and host and host["role"] == "student":
        u["children"].append(host["userId"])
    elif role == "student" and host and host["role"] == "parent":
        host["children"].append(new_uid)
        u["classIds"] = [c["classId"] for c in user_classes(host)][:1]
    return ok({"userId": new_uid, "username": u["username"]})


def lexin_child_associate(p, verb, uid):
    host = lx_user(uid)
    child = next((x for x in S["users"].values() if x["username"] == p.get("account")), None)
    if not child or child["password"] != p.get("password"):
        return fail(1001, "用户名或密码错误")
    if child["role"] == "student" and child["userId"] not in host["children"]:
        host["children"].append(child["userId"])
    if p.get("relation"):
        host["relation"] = p["relation"]
    return ok()


def lexin_school_list(p, verb):
    s = S["school"]
    return ok([{"id": s["id"], "name": s["name"]}] if p.get("name", "") in s["name"] else [])


def lexin_school_join(p, verb, uid):
    if p.get("schoolId") != S["school"]["id"]:
        return fail(1, "学校不存在")
    lx_user(uid)["schoolRequest"] = S["school"]["id"]  # awaits the school's review
    return ok()


def lexin_class_join(p, verb, uid):
    c = next((c for c in S["classes"].values() if c.get("classCode") == p.get("classCode") or c["classId"] == p.get("classCode")), None)
    if not c:
        return fail(1, "班级不存在")
    u = lx_user(uid)
    if c["classId"] not in u["classIds"]:
        u["classIds"].append(c["classId"])
    return ok({"classId": c["classId"], "className": c["className"]})


def lexin_group_create(p, verb, uid):
    members = [m for m in re.split(r"[,\[\]\" ]+", p.get("members", "")) if m in S["users"]]
    gid = str(next_id())
    S["groups"][gid] = {"id": gid, "name": p.get("name", ""), "owner": uid, "members": sorted(set(members + [uid]))}
    return ok({"id": gid, "name": p.get("name", "")})


def lexin_contact_groups(p, verb, uid):
    """The host's contacts: the friends (group 5), then the members of each of the host's classes."""
    u = lx_user(uid)
    member = lambda m: {"userId": int(m["userId"]), "name": m["name"], "uid": uid}
    friends = [member(S["users"][f["to"] if f["from"] == uid else f["from"]]) for f in S["friends"]
               if uid in (f["from"], f["to"]) and f["status"] == "true"]
    groups = [{"id": 5, "name": "我的好友", "count": len(friends), "list": friends}]
    for c in user_classes(u):
        ms = [member(m) for m in class_members(c["classId"]) if m["userId"] != uid]
        groups.append({"id": int(c["classId"]), "name": c["className"], "count": len(ms), "list": ms})
    return ok(groups)


def lexin_group_join(p, verb, uid):
    g = S["groups"].get(p.get("groupId", ""))
    if not g:
        return fail(1, "群组不存在")
    if uid not in g["members"]:
        g["members"].append(uid)
    return ok()


def lexin_timetable(p, verb, uid):
    c = S["classes"].get(p.get("classId", ""), {})
    rows = "".join("<li>%s</li>" % subject_name(s) for s in c.get("subjects", []))
    return ("<html><body><h3>%s %s</h3><ul>%s</ul></body></html>" % (c.get("className", ""), p.get("date", ""), rows),
            "text/html; charset=utf-8")


LEXIN = [
    (r"login", "POST", lexin_login),
    (r"u/([^/]+)/new/web/apps", None, lexin_apps),
    (r"app/([^/]+)/icon", None, lexin_app_icon),
    (r"u/([^/]+)/avatar(/big)?", None, lexin_avatar),
    (r"file/([^/]+)(/thumb)?", None, lexin_file),
    (r"group/([^/]+)/avatar", None, lexin_group_avatar),
    (r"invite", None, lexin_invite),
    (r"im/([^/]+)/synchronizationChatRecord", None, lexin_chat_sync),
    (r"im/([^/]+)/conversation/list", None, lexin_conversations),
    (r"splash/([^/]+)", None, lexin_splash),
    (r"setting/([^/]+)/preload", None, lexin_preload),
    (r"setting/([^/]+)/password/uri", None, lexin_password_uri),
    (r"setting/([^/]+)/notice", "POST", lexin_notice_config),
    (r"user/([^/]+)/personal/info", None, lexin_personal_info),
    (r"user/([^/]+)/personal/perfect", "POST", lexin_personal_perfect),
    (r"user/([^/]+)/space/([^/]+)/info", None, lexin_space_info),
    (r"user/([^/]+)/update/avatar", "POST", lexin_update_avatar),
    (r"user/([^/]+)/update/status", None, lexin_update_status),
    (r"appstore/([^/]+)/list", None, lexin_appstore_list),
    (r"appstore/([^/]+)/([^/]+)/category/list", None, lexin_appstore_categories),
    (r"appstore/([^/]+)/([^/]+)/(add|remove)", "POST", lexin_appstore_change),
    (r"appstore/([^/]+)/([^/]+)/details", None, lexin_appstore_details),
    (r"u/([^/]+)/friend/apply", "POST", lexin_friend_apply),
    (r"u/([^/]+)/friend/remove", "POST", lexin_friend_remove),
    (r"u/([^/]+)/friend/apply/deal", "POST", lexin_friend_deal),
    (r"u/([^/]+)/friend/status", None, lexin_friend_status),
    (r"notice/([^/]+)/list", None, lexin_notice_list),
    (r"notice/([^/]+)/publish", "POST", lexin_notice_publish),
    (r"notice/([^/]+)/admin/publish", "POST", lexin_notice_admin_publish),
    (r"notice/([^/]+)/([^/]+)/receipt", "POST", lexin_notice_receipt),
    (r"notice/([^/]+)/([^/]+)/delete", "POST", lexin_notice_delete),
    (r"notice/([^/]+)/([^/]+)", None, lexin_notice),
    (r"u/([^/]+)/notice/receivers", None, lexin_notice_receivers),
    (r"u/([^/]+)/contact/groups", None, lexin_contact_groups),
    (r"u/([^/]+)/notice/([^/]+)/classes", None, lexin_notice_classes),
    (r"tag/([^/]+)/notification/list", None, lexin_tag_notification),
    (r"tag/([^/]+)/subject/list", None, lexin_tag_subjects),
    (r"tag/([^/]+)/subject/([^/]+)/course/list", None, lexin_tag_courses),
    (r"tag/([^/]+)/course/([^/]+)/classroom/list", None, lexin_tag_classrooms),
    (r"classfile/([^/]+)/list", None, lexin_classfile_list),
    (r"u/([^/]+)/file/upload", "POST", lexin_classfile_upload),
    (r"class/([^/]+)/list", None, lexin_class_list),
    (r"class/([^/]+)/teacher/list", None, lexin_class_teacher_list),
    (r"album/([^/]+)/class/([^/]+)/list", None, lexin_album_list),
    (r"album/([^/]+)/power/list", None, lexin_album_power),
    (r"album/([^/]+)/([^/]+)/pictures", None, lexin_album_pictures),
    (r"album/([^/]+)/([^/]+)/pictures/delete", "POST", lexin_album_pictures_delete),
    (r"album/([^/]+)/([^/]+)/upload", "POST", lexin_album_upload),
    (r"group/([^/]+)/([^/]+)/album/list", None, lexin_group_album_list),
    (r"u/([^/]+)/relation", "POST", lexin_relation),
    (r"u/([^/]+)/password", "POST", lexin_password),
    (r"u/([^/]+)/email", "POST", lexin_email),
    (r"u/([^/]+)/mobile/code", "POST", lexin_mobile_code),
    (r"u/([^/]+)/mobile/bind", "POST", lexin_mobile_bind),
    (r"u/([^/]+)/parents", None, lexin_parents),
    (r"u/([^/]+)/regist", "POST", lexin_regist),
    (r"u/([^/]+)/child/associate", "POST", lexin_child_associate),
    (r"school/list", None, lexin_school_list),
    (r"u/([^/]+)/school/join", "POST", lexin_school_join),
    (r"u/([^/]+)/class/join", "POST", lexin_class_join),
    (r"u/([^/]+)/group/create", "POST", lexin_group_create),
    (r"u/([^/]+)/group/join", "POST", lexin_group_join),
    (r"u/([^/]+)/timetable/web", None, lexin_timetable),
]
LEXIN_UPLOADS = {lexin_classfile_upload, lexin_update_avatar, lexin_album_upload}
LEXIN_NO_HOST = {lexin_app_icon, lexin_file, lexin_group_avatar}   # the rest take the host's uid first


# ---------------------------------------------------------------- method API: account and classes

def m_user_login(p):
    u = next((x for x in S["users"].values() if x["username"] == p.get("account")), None)
    if not u or hashlib.md5(u["password"].encode()).hexdigest() != (p.get("password") or "").lower():
        return legacy(status=0, msg="用户名或密码错误")
    if p.get("access_token"):
        S["sessions"][p["access_token"]] = u["userId"]
    return legacy(status=1, user=user_model(u), classes=[clazz_model(c, u) for c in user_classes(u)],
                  addon=[{"userId": k, "userName": S["users"][k]["name"],
                          "className": ",".join(c["className"] for c in user_classes(S["users"][k]))} for k in u["children"]],
                  authInfo={"sms": True},
                  missingSubject=u["role"] == "teacher" and any(not clazz_model(c, u)["subject"] for c in user_classes(u)),
                  missingMobile=not u.get("mobile"))


def des_decrypt(text):
    """The app's password fields (EncodeUtil: Base64 of DES/ECB/PKCS5 under the project's key), read
    with the openssl tool; None when they can't be read."""
    key = b"YOUR_DES".hex()
    r = subprocess.run(["openssl", "enc", "-d", "-des-ecb", "-K", key, "-nosalt", "-base64", "-A",
                        "-provider", "legacy", "-provider", "default"],
                       input=(text or "").encode(), stdout=subprocess.PIPE, stderr=subprocess.DEVNULL)
    return r.stdout.decode("utf-8", "replace") if r.returncode == 0 and text else None


def sms_code(mobile):
    """The code the stand-in 'texts' to a phone: six digits derived from the number."""
    return "%06d" % (int(hashlib.md5(("sms:" + mobile).encode()).hexdigest(), 16) % 1000000)


def code_matches(mobile, given):
    code = sms_code(mobile)
    return (given or "").lower() in (code, hashlib.md5(code.encode()).hexdigest())


def users_by_mobile(mobile):
    return [u for u in S["users"].values() if mobile and u["mobile"] == mobile]


def m_securitycode_send(p):
    phone = p.get("phoneNum", "")
    if not re.fullmatch(r"1\d{10}", phone):
        return legacy(status=-7002, msg="手机号格式错误")
    if not users_by_mobile(phone):
        return legacy(status=-7001, msg="手机号未绑定")
    S["sms"].append({"mobile": phone, "code": sms_code(phone), "time": now_ms()})
    return legacy()


def m_securitycode_valid(p):
    return legacy() if code_matches(p.get("mobile", ""), p.get("securityCode")) else legacy(status=-7004, msg="验证码错误")


def m_user_list(p):
    return legacy(result=[user_model(u) for u in users_by_mobile(p.get("phone", ""))])


def m_user_pwd_reset(p):
    u = next((x for x in S["users"].values() if x["username"] == p.get("value")), None)
    new = des_decrypt(p.get("newPassword"))
    if not u or not new or not code_matches(u["mobile"], p.get("securityCode")):
        return legacy(status=-1, msg="重置失败")
    set_password(u, new)
    return legacy()


def m_mobile_bind_code(p):
    mobile = p.get("mobile", "")
    if users_by_mobile(mobile):
        return legacy(status=-8003, msg="手机号已被绑定")
    S["sms"].append({"mobile": mobile, "code": sms_code(mobile), "time": now_ms()})
    return legacy()


def m_mobile_bind(p):
    u = find_user(p)
    if not u or not code_matches(p.get("mobile", ""), p.get("securityCode")):
        return legacy(status=-1002, msg="验证码错误")
    u["mobile"] = p["mobile"]
    return legacy()


def m_user_info_update(p):
    u = find_user(p)
    if not u or p.get("key") != "user_password" or des_decrypt(p.get("oldPassword")) != u["password"]:
        return {"code": 0, "return": "false"}
    new = des_decrypt(p.get("value"))
    if not new:
        return {"code": 0, "return": "false"}
    set_password(u, new)
    return {"code": 0, "return": "true"}


def m_user_update(p, files):
    u = find_user(p)
    part = files.get("file") or next(iter(files.values()), None)
    if not u or not part or p.get("key", "avatar") != "avatar":
        return {"code": 0, "return": "false"}
    u["avatarFile"] = store_file(part[0], part[1], u["userId"])
    return {"code": 0, "return": user_url(u["userId"])}


def m_add_feedback(p):
    S["feedback"].append({"userId": p.get("userId", ""), "content": decode_text(p.get("content")), "contact": p.get("contact", ""),
                          "time": now_ms()})
    return {"code": 0, "return": "true"}


def m_errorlog_upload(p, files):
    for name, (fname, data) in files.items():
        store_file(fname, data, p.get("userId", ""))
    return legacy()


def m_app_list(p):
    """The installable companion apps (apk type) of the school's store."""
    u = find_user(p)
    return [{"app_icon": "%s/services/lexin/app/%s/icon" % (BASE, a["appKey"]), "compPKG": a.get("appStartup", "&").split("&")[0],
             "compCLS": a.get("appStartup", "&").split("&")[-1], "app_name": a["shortName"], "download_url": a.get("downloadAddr", ""),
             "version_name": "1.0", "version_code": 1, "superscript": "", "compare_id": a["appKey"], "requested_param": ""}
            for a in apps_for(u) if a.get("appStartup")]


def m_splash_get(p):
    s = S.get("splash")
    if not s:
        return {"code": 0}
    return {"code": 0, "imgUrl": file_url(s["fileId"]), "size": p.get("size", ""), "startTime": s.get("start", ""),
            "endTime": s.get("end", "")}


def m_app_upgrade(p):
    r = S.get("release") or {}
    url = file_url(r["fileId"]) if r.get("fileId") else ""
    return {"content": r.get("content", ""), "code": r.get("code", 0), "compatCode": r.get("compatCode", 0),
            "version": r.get("version", ""), "url": url, "apk_md5": r.get("md5", ""), "shortUrl": url}


def m_class_list(p):
    u = find_user(p)
    return [clazz_model(c, u) for c in user_classes(u)]


def m_app_source_list(p):
    return centre([{"appKey": a["appKey"], "shortName": a["shortName"], "appName": a["shortName"],
                    "icon": "%s/services/lexin/app/%s/icon" % (BASE, a["appKey"])} for a in S["apps"]])


def m_banner(p):
    return {"code": 0, "data": S["banners"]}


def store_entity(a, u):
    return {"shortName": a["shortName"], "appName": a["shortName"], "type": a["type"],
            "callbackAddr": page_url(a["page"]) if a.get("page") else "", "appStartup": a.get("appStartup", ""),
            "downloadAddr": a.get("downloadAddr", ""), "appKey": a["appKey"], "appId": a["appKey"],
            "appLevel": "1", "icon": "%s/services/lexin/app/%s/icon" % (BASE, a["appKey"])}


def m_store_app_list(p):
    u = find_user(p)
    lst = [store_entity(a, u) for a in apps_for(u) if not u or a["appKey"] not in u.get("removedApps", [])]
    return ok({"resultEntity": lst, "total": len(lst)})


def m_store_platform_app_list(p):
    """The store catalogue with each app's state for the user: 1 added, 0 not added, -1 not allowed."""
    u = find_user(p)
    lst = []
    for a in S["apps"]:
        if p.get("appName") and p["appName"] not in a["shortName"]:
            continue
        state = "-1" if u and u["role"] not in a.get("roles", [u["role"]]) else ("0" if u and a["appKey"] in u.get("removedApps", []) else "1")
        lst.append(dict(store_entity(a, u), appStatus=state))
    return ok({"resultEntity": page_of(lst, p), "total": len(lst)})


def m_store_app_add(p):
    u = find_user(p)
    a = next((a for a in S["apps"] if a["appKey"] == p.get("appId")), None)
    if not u or not a:
        return ok({"errorMessage": "应用不存在"})
    u["removedApps"] = [k for k in u.get("removedApps", []) if k != a["appKey"]]
    return ok({"errorMessage": "添加成功"})


def m_store_app_delete(p):
    u = find_user(p)
    if not u:
        return ok({"errorMessage": "用户不存在"})
    u.setdefault("removedApps", []).append(p.get("appId", ""))
    return ok({"errorMessage": "移除成功"})


def m_store_app_info(p):
    a = next((a for a in S["apps"] if a["appKey"] == p.get("appId")), None)
    if not a:
        return ok({"errorMessage": "应用不存在"})
    e = store_entity(a, None)
    e.update(description=a.get("description", a["shortName"]), developerName=S["school"]["name"], versionUpdateTime="",
             appVersion="1.0", appSize=0, appPics=[])
    return ok({"errorMessage": "查询成功", "resultEntity": e})


def m_connector_list(p):
    """Recipients per class: the members of each class of the user (also read as the ban-speech list)."""
    u = find_user(p)
    out = []
    for c in user_classes(u):
        members = [m for m in class_members(c["classId"]) if not u or m["userId"] != u["userId"]]
        out.append(dict(clazz_model(c, u), connector=[dict(user_model(m), userAvatar=user_url(m["userId"]),
                                                           sortLetters=user_model(m)["firstLetter"]) for m in members]))
    return out


def is_praise(a):
    """Praise is type 1, or 3 for a teacher's own praise item; criticism is 2, or 4 for an own one."""
    return a["type"] in ("1", "3")


def appraisal_counts(uid):
    today = time.strftime("%Y-%m-%d")
    mine = [a for a in S["appraisals"] if a["studentId"] == uid]
    up = [a for a in mine if is_praise(a)]
    down = [a for a in mine if not is_praise(a)]
    return {"upCount": len(up), "downCount": len(down), "dayUp": sum(1 for a in up if a["day"] == today),
            "dayDown": sum(1 for a in down if a["day"] == today), "praise": False, "criticism": False}


def m_class_student_list(p):
    u = find_user(p)
    return [{"classId": c["classId"], "className": c["className"],
             "studentList": [dict(user_model(m), **appraisal_counts(m["userId"])) for m in class_members(c["classId"], "student")]}
            for c in user_classes(u)]


def m_appraise_item_list(p):
    u = find_user(p)
    items = [i for i in S["appraise_items"] if not i["ownerId"] or (u and i["ownerId"] == u["userId"])]
    out = {}
    for i in items:  # the app reads key 1 as praise and key 2 as criticism; own items (3, 4) go with them
        out.setdefault("1" if str(i["type"]) in ("1", "3") else "2", []).append(i)
    return out


def m_appraise_item_add(p):
    i = {"appraiseId": next_id(), "appraiseName": decode_text(p.get("content")), "appraiseType": int(p.get("type") or 1),
         "type": p.get("type", "1"), "ownerId": p.get("ownerId", "")}
    S["appraise_items"].append(i)
    return i


def m_appraise_item_delete(p):
    S["appraise_items"] = [i for i in S["appraise_items"]
                           if not (str(i["appraiseId"]) == p.get("appraiseItemId") and i["ownerId"] == p.get("userId"))]
    return legacy()


def m_appraise_add(p):
    for sid in (p.get("studentId") or "").split(","):
        if sid in S["users"]:
            S["appraisals"].append({"studentId": sid, "teacherId": p.get("teacherId", ""), "type": p.get("type", "1"),
                                                   "itemId": p.get("appraiseItemId", ""), "itemName": p.get("appraiseItemName", ""),
                                                   "day": time.strftime("%Y-%m-%d"), "time": now_ms()})
    return legacy()


def m_user_subject_list(p):
    codes = set()
    for cid in (p.get("classIds") or "").split(","):
        codes.update(S["classes"].get(cid, {}).get("subjects", []))
    return [{"code": s["code"], "name": s["name"]} for s in S["subjects"] if not codes or s["code"] in codes]


def m_user_subject_add(p):
    u = find_user(p)
    if not u or not any(s["code"] == p.get("subjectCode") for s in S["subjects"]):
        return legacy(status=-8004, msg="科目不存在")
    if p["subjectCode"] not in u["subjects"]:
        u["subjects"].append(p["subjectCode"])
    return legacy()


def m_subject_list(p):
    return centre({"statusCode": 0, "statusMsg": "", "result": [{"code": s["code"], "name": s["name"]} for s in S["subjects"]]})


def m_school_subject_list(p):
    codes = {s for c in S["classes"].values() for s in c.get("subjects", [])}
    return ok([{"code": s["code"], "name": s["name"]} for s in S["subjects"] if s["code"] in codes])


def m_class_org_teaching(p):
    """The subjects a teacher teaches: for one class, per class and subject, or as {subject: class CSV}
    over the whole subject dictionary (the three forms the callers read)."""
    u = find_user(p, "userId", "openId")
    taught = lambda c: [s for s in (u["subjects"] if u and u["subjects"] else c.get("subjects", []))]
    if p.get("classId"):
        c = S["classes"].get(p["classId"], {})
        return ok([{"schoolId": S["school"]["id"], "classId": p["classId"], "userId": (u or {}).get("userId", ""),
                    "code": s, "name": subject_name(s), "source": "school"} for s in taught(c)])
    if p.get("userId"):
        return ok([{"classId": c["classId"], "subjectCode": s, "subjectName": subject_name(s)}
                   for c in user_classes(u) for s in taught(c)])
    return {s["code"]: ",".join(c["classId"] for c in user_classes(u) if s["code"] in taught(c)) for s in S["subjects"]}


def m_blacklist_check(p):
    u = find_user(p)
    return legacy(result=bool(u and S["blacklist"].get(u["userId"])))


def m_blacklist_get(p):
    u = find_user(p)
    cids = {c["classId"] for c in user_classes(u)}
    return legacy(result=[{"userId": k, "status": 1, "operator": v["operator"], "time": v.get("time", "")}
                          for k, v in S["blacklist"].items() if v and k in S["users"]
                          and cids & {c["classId"] for c in user_classes(S["users"][k])}])


def m_blacklist_update(p):
    for uid in (p.get("userIds") or "").split(","):
        if uid in S["users"]:
            S["blacklist"][uid] = {"operator": p.get("operator", ""), "time": p.get("time", "")} if p.get("status") == "1" else None
    return legacy(result=True)


def class_switches(store, u):
    return [{"classId": c["classId"], "className": c["className"], "on": bool(store.get(c["classId"], 1)),
             "status": store.get(c["classId"], 1)} for c in user_classes(u)]


def m_circle_auth_list(p):
    return ok(class_switches(S["circle_auth"], find_user(p)))


def m_classes_authority_list(p):
    return ok(class_switches(S["video_auth"], find_user(p)))


def m_circle_auth(p):
    S["circle_auth"][p.get("classId", "")] = int(p.get("status") or 0)
    return ok(True)


def m_class_authority_list(p):
    u = find_user(p)
    cids = [c["classId"] for c in user_classes(u)]
    return ok(bool(u and (u["role"] == "teacher" or any(S["video_auth"].get(c, 1) for c in cids))))


def m_class_authority_update(p):
    S["video_auth"][p.get("classId", "")] = int(p.get("status") or 0)
    return ok(True)


# ---------------------------------------------------------------- method API: class circle

def feed_visible(f, u):
    if f["deleted"] or not u:
        return False
    if f["ownerId"] == u["userId"] or u["userId"] in f["userIds"]:
        return True
    mine = {c["classId"] for c in user_classes(u)}
    return bool(mine & set(f["classIds"]))


def feed_model(f, viewer):
    vid = viewer["userId"] if viewer else ""
    comments = [c for c in S["comments"].values() if c["feedId"] == f["id"] and not c["deleted"]]
    owner = S["users"].get(f["ownerId"])
    labels = [dict(l) for l in S["labels"] if l["labelId"] in f["labelIds"]]
    return {"id": f["id"], "status": 0, "feedType": f["feedType"], "typeExt": f["typeExt"], "content": f["content"],
            "labels": [{"labelId": l["labelId"], "labelName": l["labelName"], "labelType": l["labelType"], "tag": 1} for l in labels],
            "attachments": [feed_attachment(a) for a in f["attachments"]], "deadline": f.get("deadline", ""),
            "createTime": f["createTime"], "commentCount": len(comments),
            "comments": [comment_model(c) for c in comments[-3:]],
            "listUped": [user_model(S["users"][k]) for k in f["likes"] if k in S["users"]],
            "owner": user_model(owner), "clazzs": [clazz_model(S["classes"][c]) for c in f["classIds"] if c in S["classes"]],
            "recievers": [user_model(S["users"][k]) for k in f["userIds"] if k in S["users"]],
            "collectCount": len(f["collects"]), "likeCount": len(f["likes"]), "collected": vid in f["collects"],
            "liked": vid in f["likes"], "hasNewComment": any(n["userId"] == vid and n["feedId"] == f["id"] and not n["read"]
                                                             and n["kind"] == "comment" for n in S["notis"]),
            "fromApp": f.get("fromApp", 1), "fromAppkey": f.get("fromAppkey", ""), "infoExt": f.get("infoExt", ""),
            "homeworkCommitId": "", "homeworkAppraise": f.get("homeworkAppraise", 0),
            "mistakeInfo": [{"mistake_id": f["mistakeId"], "owner_id": c} for c in f["classIds"]] if f.get("mistakeId") else [], "month": time.localtime(f["createTime"] / 1000).tm_mon,
            "year": time.localtime(f["createTime"] / 1000).tm_year}


def feed_attachment(a):
    """A feed's PPT and Word attachments carry their page images as jx.preview.get answers them."""
    m = attachment_model(a)
    if a["attachType"] in (4, 5):
        m["previewUrl"] = m_preview_get({"attachId": a["attachId"]})[0]["preview_url"]
    return m


def comment_model(c):
    return {"commentId": str(c["id"]), "feedId": c["feedId"], "content": c["content"], "createTime": c["createTime"],
            "fromUser": user_model(S["users"].get(c["fromUserId"])), "toUser": user_model(S["users"].get(c["toUserId"])) or None,
            "attachments": [attachment_model(a) for a in c["attachments"]]}


def decode_text(v, always=False):
    """Text the app URL-encodes itself before the form encoding (content of publishes, some comments): decoded when
    it holds a %XX or is made only of what URLEncoder writes, whose + is a space."""
    if v and (always or re.search(r"%[0-9A-Fa-f]{2}", v) or re.fullmatch(r"(?:[A-Za-z0-9.*_+-]|%[0-9A-Fa-f]{2})+", v)):
        try:
            return unquote_plus(v)
        except ValueError:
            return v
    return v or ""


def notify(kind, feed, from_uid, to_uid, **extra):
    if to_uid and to_uid != from_uid:
        S["notis"].append(dict(extra, id=next_id(), kind=kind, feedId=feed["id"], fromUserId=from_uid, userId=to_uid,
                               read=False, time=now_ms()))
        name = S["users"][from_uid]["name"]
        for to in [to_uid] + [par["userId"] for par in parents_of(to_uid)]:  # a student's parents act as the student
            push_sys(to, "jx_" + kind, name + ("评论了你的动态" if kind == "comment" else "赞了你的动态"), name,
                     feedId=feed["id"], uid=from_uid)


def new_feed(p, kind):
    owner = find_user(p, "ownerId", "userId")
    if not owner:
        return None, legacy(status=-1, msg="用户不存在")
    try:
        info = json.loads(p.get("attachInfo") or "[]")
    except ValueError:
        info = []
    fid = next_id()
    class_ids = [c for c in (p.get("classIds") or "").split(",") if c in S["classes"]]
    user_ids = [u for u in (p.get("userIds") or "").split(",") if u in S["users"]]
    f = {"id": fid, "kind": kind, "ownerId": owner["userId"], "content": decode_text(p.get("content"), True),
         "classIds": class_ids, "userIds": user_ids, "feedType": int(p.get("feedType") or 0), "typeExt": int(p.get("typeExt") or 0),
         "labelIds": [int(x) for x in (p.get("labelIds") or "").split(",") if x.strip().isdigit()],
         "attachments": [], "createTime": now_ms(), "likes": [], "collects": [], "views": [], "deleted": False,
         "smsSetTime": unquote(p.get("smsSetTime", "")), "fromApp": int(p.get("fromApp") or 1), "infoExt": p.get("infoExt", "")}
    S["feeds"][fid] = f
    f["attachments"], file_infos = attach_from_info(info, owner["userId"], "feed", feedId=fid, owner=owner["userId"])
    if kind == "feed" and owner["role"] == "teacher":  # the circle's members but the poster are told of a teacher's post
        for to in dict.fromkeys(m["userId"] for c in class_ids for m in class_members(c) if m["userId"] != owner["userId"]):
            push_sys(to, "jx_teacher_feed", owner["name"] + "发表了新动态", owner["name"], feedId=fid, uid=owner["userId"])
    return f, legacy(result={"feedInfo": {"id": fid}, "id": fid, "fileInfos": file_infos})


def m_upload_beforeinfo(p):
    return new_feed(p, "feed")[1]


def m_growth_add(p):
    f, reply = new_feed(p, "growth")
    if f:
        f["studentId"] = f["ownerId"]
    return reply


def m_feed_add_ex(p):
    """A share of a file, course or wrong question: the attachments come with their URLs."""
    f, reply = new_feed(dict(p, attachInfo="[]"), "feed")
    if f:
        try:
            info = json.loads(p.get("attachInfo") or "[]")
        except ValueError:
            info = []
        for a in info:
            f["attachments"].append({"attachId": next_id(), "attachName": a.get("attachName", ""),
                                     "attachType": int(a.get("attachType", 0)), "attachSize": int(a.get("attachSize") or 0),
                                     "duration": int(a.get("duration") or 0), "url": a.get("downloadUrl", "")})
        f["typeExt"] = int(p.get("typeExt") or 0)
    return reply


def m_attach_reupload(p):
    f = live_feed(p)
    if not f:
        return legacy(status=-3004, msg="该条动态已删除")
    idx = int(p.get("index") or 0)
    att = f["attachments"][idx] if idx < len(f["attachments"]) else None
    if not att:
        return legacy(status=-1, msg="附件不存在")
    cid = new_context("feed", feedId=f["id"], index=idx, owner=f["ownerId"])
    att["contextId"] = cid
    info = upload_info(cid, f["ownerId"])
    return legacy(result={"contextId": cid, "params": info["params"], "host": info["host"]})


def m_feed_list(p):
    u = find_user(p)
    limit = int(p.get("limit") or 10)
    want = set((p.get("classIds") or "").split(",")) - {""}
    feeds = [f for f in sorted(S["feeds"].values(), key=lambda f: -f["id"])
             if f["kind"] == "feed" and feed_visible(f, u) and (not want or want & set(f["classIds"]))]
    if p.get("type") == "1":
        feeds = [f for f in feeds if S["users"].get(f["ownerId"], {}).get("role") == "teacher"]
    if p.get("labelIds"):
        labels = {int(x) for x in p["labelIds"].split(",") if x.isdigit()}
        feeds = [f for f in feeds if labels & set(f["labelIds"])]
    cursor = p.get("feedIdGet")
    total = 0
    if cursor:
        feeds = [f for f in feeds if f["id"] < int(cursor)]
    elif u:
        last = S["seen"].get(u["userId"], 0)
        total = sum(1 for f in feeds if f["id"] > last and f["ownerId"] != u["userId"])
        if feeds:
            S["seen"][u["userId"]] = max(last, feeds[0]["id"])
    return centre({"data": [feed_model(f, u) for f in feeds[:limit]], "total": total})


def live_feed(p):
    fid = str(p.get("feedId") or "")
    f = S["feeds"].get(int(fid)) if fid.isdigit() else S.get("walls", {}).get(int(fid)) if fid[:1] == "-" and fid[1:].isdigit() else None
    return f if f and not f["deleted"] else None


def m_feed_get(p):
    f, u = live_feed(p), find_user(p)
    if not f:
        return ({"code": "310", "message": "该条动态已删除", "subErrors": [{"code": "310", "message": "该条动态已删除"}]}, 400)
    if u and u["userId"] not in f["views"]:
        f["views"].append(u["userId"])
    return dict(feed_model(f, u), code=0)


def feed_receivers(f):
    ids = []
    for c in f["classIds"]:
        ids += [m["userId"] for m in class_members(c) if m["role"] != "teacher"]
    ids += f["userIds"]
    return [S["users"][k] for k in dict.fromkeys(ids) if k != f["ownerId"]]


def m_feed_detail(p):
    f, u = live_feed(p), find_user(p)
    if not f:
        return centre({"isDelete": True, "isAddGrowth": {"result": False}, "commentList": [],
                       "viewListNew": {"smsSetTime": "", "smsSentTime": "", "hasSentSms": 0, "viewedList": [], "unViewedList": []}})
    if u and u["userId"] not in f["views"]:
        f["views"].append(u["userId"])
    scan = lambda m, t: {"userId": m["userId"], "userName": m["name"], "userAvatar": user_url(m["userId"]), "viewType": t}
    recv = feed_receivers(f)
    comments = [c for c in S["comments"].values() if c["feedId"] == f["id"] and not c["deleted"]]
    return centre({"isDelete": False, "isAddGrowth": {"result": bool(u and f["id"] in S["growth"].get(u["userId"], []))},
                   "viewListNew": {"smsSetTime": f.get("smsSetTime", ""), "smsSentTime": f.get("smsSentTime", ""),
                                   "hasSentSms": 1 if f.get("smsSentTime") else 0,
                                   "viewedList": [scan(m, 1) for m in recv if m["userId"] in f["views"]],
                                   "unViewedList": [scan(m, 0) for m in recv if m["userId"] not in f["views"]]},
                   "commentList": [comment_model(c) for c in comments]})


def m_feed_operate(p):
    f, u = live_feed(p), find_user(p)
    if not f:
        return centre({"statusCode": -3004, "statusMsg": "该条动态已删除"})
    if not u:
        return centre({"statusCode": -1, "statusMsg": "用户不存在"})
    key = "likes" if p.get("operation") == "like" else "collects"
    if p.get("isDelete") == "true":
        f[key] = [k for k in f[key] if k != u["userId"]]
    elif u["userId"] not in f[key]:
        f[key].append(u["userId"])
        if key == "likes":
            notify("praise", f, u["userId"], f["ownerId"])
    return centre({"statusCode": 0, "statusMsg": ""})


def m_feed_growth_operate(p):
    f = live_feed(p)
    pid = p.get("parentId") or p.get("userId", "")
    lst = S["growth"].setdefault(pid, [])
    if not f:
        return centre({"statusCode": -3004, "statusMsg": "该条动态已删除"})
    if p.get("opType") == "1" and f["id"] in lst:
        lst.remove(f["id"])
    elif p.get("opType") != "1" and f["id"] not in lst:
        lst.append(f["id"])
    return centre({"statusCode": 0, "statusMsg": ""})


def m_feed_delete(p):
    f, u = live_feed(p), find_user(p)
    if f and u and (f["ownerId"] == u["userId"] or u["role"] == "teacher"):
        f["deleted"] = True
        return centre({"statusCode": 0, "statusMsg": ""})
    return centre({"statusCode": -3004, "statusMsg": "该条动态已删除"})


def m_feed_comment(p):
    f, u = live_feed(p), find_user(p)
    if not f:
        return centre({"statusCode": -3004, "statusMsg": "该条动态已删除"})
    if not u:
        return centre({"statusCode": -1, "statusMsg": "用户不存在"})
    try:
        info = json.loads(p.get("attachInfo") or "[]")
    except ValueError:
        info = []
    cid = next_id()
    to = p.get("replyUserId") if p.get("replyUserId") in S["users"] else ""
    c = {"id": cid, "feedId": f["id"], "content": decode_text(p.get("content")), "createTime": now_ms(),
         "fromUserId": u["userId"], "toUserId": to, "attachments": [], "deleted": False}
    S["comments"][cid] = c
    c["attachments"], file_infos = attach_from_info(info, u["userId"], "comment", commentId=cid, owner=u["userId"])
    notify("comment", f, u["userId"], f["ownerId"], commentId=cid)
    if to != f["ownerId"]:
        notify("comment", f, u["userId"], to, commentId=cid)
    return centre({"statusCode": 0, "statusMsg": "", "result": {"id": cid, "fileInfos": file_infos}})


def m_comment_list(p):
    f = live_feed(p)
    lst = [c for c in S["comments"].values() if f and c["feedId"] == f["id"] and not c["deleted"]]
    return centre({"data": [comment_model(c) for c in page_of(lst, p, 10)], "total": len(lst)})


def m_comment_delete(p):
    c, u = S["comments"].get(int(p.get("commentId") or 0)) if str(p.get("commentId") or "").isdigit() else None, find_user(p)
    if not c or not u:
        return centre({"statusCode": -1, "statusMsg": "评论不存在"})
    f = S["feeds"].get(c["feedId"], {})
    if u["userId"] in (c["fromUserId"], f.get("ownerId")):
        c["deleted"] = True
        return centre({"statusCode": 0, "statusMsg": ""})
    return centre({"statusCode": -1, "statusMsg": "无权删除"})


def m_feed_published(p):
    """The posts of the space's owner (userId) that the viewer (viewUserId) may see."""
    who = S["users"].get(p.get("userId", ""))
    u = find_user(p, "viewUserId") or who
    feeds = [f for f in sorted(S["feeds"].values(), key=lambda f: -f["id"])
             if who and f["kind"] == "feed" and f["ownerId"] == who["userId"] and feed_visible(f, u)]
    if p.get("feedIdGet"):
        feeds = [f for f in feeds if f["id"] < int(p["feedIdGet"])]
    mine = lambda f: f["ownerId"] == (who or {}).get("userId")
    count = {"feedCount": len(feeds),
             "commentCount": sum(1 for c in S["comments"].values() if not c["deleted"] and c["fromUserId"] == (who or {}).get("userId")),
             "praiseGiven": sum(1 for f in S["feeds"].values() if (who or {}).get("userId") in f["likes"]),
             "praiseReceived": sum(len(f["likes"]) for f in S["feeds"].values() if mine(f) and not f["deleted"])}
    return centre({"feeds": [feed_model(f, u) for f in page_of(feeds, p)], "count": count, "user": user_model(who)})


def m_feed_collected(p):
    u = find_user(p)
    feeds = [f for f in sorted(S["feeds"].values(), key=lambda f: -f["id"]) if u and u["userId"] in f["collects"] and not f["deleted"]]
    return centre([feed_model(f, u) for f in page_of(feeds, p)])


def m_label_list(p):
    u = find_user(p)
    return [{"labelId": l["labelId"], "labelName": l["labelName"], "labelType": l["labelType"], "tag": 0}
            for l in S["labels"] if l["labelType"] in (1, 2) and (not l["ownerId"] or (u and l["ownerId"] == u["userId"]))]


def m_label_extend_list(p):
    t = int(p.get("labelType") or 0)
    return [{"labelId": l["labelId"], "labelName": l["labelName"], "labelType": l["labelType"], "tag": 0}
            for l in S["labels"] if l["labelType"] == t]


def m_label_add(p):
    name = p.get("labelName", "").strip()
    if not name:
        return centre({"statusCode": -1, "statusMsg": "标签不能为空"})
    lid = next_id()
    S["labels"].append({"labelId": lid, "labelName": name, "labelType": 2, "ownerId": p.get("ownerId", "")})
    return centre({"labelId": lid, "statusCode": 0})


def m_label_delete(p):
    lid = int(p.get("labelId") or 0)
    before = len(S["labels"])
    S["labels"] = [l for l in S["labels"] if not (l["labelId"] == lid and l["ownerId"] and l["ownerId"] == p.get("userId"))]
    return centre({"result": len(S["labels"]) < before, "statusCode": 0})


def m_notice_sms_send(p):
    f = live_feed(p)
    if f:
        f["smsSentTime"] = time.strftime("%Y-%m-%d %H:%M")
    return centre({"statusCode": 0 if f else -3004, "statusMsg": ""})


def m_photowall_list(p):
    """Photo walls: one per class and month, made of the pictures posted in that class's feeds."""
    return ok([feed_model(w, None) for w in photo_walls(p)[(max(int(p.get("page") or 1), 1) - 1) * 12:][: int(p.get("limit") or 12)]])


def photo_walls(p):
    cids = set((p.get("classIds") or "").split(",")) - {""}
    walls = {}
    for f in sorted(S["feeds"].values(), key=lambda f: -f["id"]):
        pics = [a for a in f["attachments"] if a["attachType"] == 0 and a.get("fileId")]
        if f["deleted"] or not pics or not (cids & set(f["classIds"])):
            continue
        t = time.localtime(f["createTime"] / 1000)
        if (t.tm_year, t.tm_mon) not in walls:  # a wall keeps its likes and comments (kept by id) between calls
            w = S.setdefault("walls", {}).setdefault(-(t.tm_year * 100 + t.tm_mon), {"likes": [], "collects": [], "views": []})
            walls[(t.tm_year, t.tm_mon)] = w
            w.update({"id": -(t.tm_year * 100 + t.tm_mon), "kind": "wall", "ownerId": f["ownerId"],
                      "content": "", "classIds": sorted(cids & set(f["classIds"])), "userIds": [],
                      "feedType": 8, "typeExt": 0, "labelIds": [], "attachments": [],
                      "createTime": f["createTime"], "deleted": False, "feeds": [],
                      "infoExt": json.dumps({"year": t.tm_year, "month": t.tm_mon})})
        w = walls[(t.tm_year, t.tm_mon)]
        w["attachments"] += pics
        w["feeds"].append(f)
    return list(walls.values())


def m_photowall_detail(p):
    year, month = int(p.get("year") or 0), int(p.get("month") or 0)
    out = []
    for w in photo_walls(p):
        t = time.localtime(w["createTime"] / 1000)
        if (t.tm_year, t.tm_mon) == (year, month):
            out.append({"photoWall": feed_model(w, None), "feedList": [feed_model(f, None) for f in w["feeds"]],
                        "picCount": len(w["attachments"])})
    return ok(out)


def m_photowall_statistics(p):
    walls = photo_walls({"classIds": p.get("classId", "")})
    pics = [a for w in walls for a in w["attachments"]]
    return ok({"attachCount": len(pics), "photoWallCount": len(walls),
               "latestAttach": attachment_model(pics[0]) if pics else {}})


# ---------------------------------------------------------------- method API: notifications

def notis_for(u):
    return [n for n in reversed(S["notis"]) if u and n["userId"] == u["userId"] and n["feedId"] in S["feeds"]
            and not S["feeds"][n["feedId"]]["deleted"]]


def m_noti_unread_count(p):
    return centre({"total": sum(1 for n in notis_for(find_user(p)) if not n["read"])})


def m_unread_count(p):
    u = find_user(p)
    lst = notis_for(u)
    feeds, seen = [], set()
    for n in lst:
        if n["feedId"] not in seen:
            seen.add(n["feedId"]); feeds.append(feed_model(S["feeds"][n["feedId"]], u))
    unread = [n for n in lst if not n["read"]]
    return centre({"notiInfo": {"data": page_of(feeds, p, 10), "total": len(feeds)},
                   "unreadComment": sum(1 for n in unread if n["kind"] == "comment"),
                   "unreadPraise": sum(1 for n in unread if n["kind"] == "praise"),
                   "unreadAppraise": len(unseen(u, "appraise")), "homeworkCount": len(unseen(u, "homework")),
                   "remindCount": len(unseen(u, "remind")), "unreadTest": len(unseen(u, "test"))})


def msg_kinds(u):
    """What each message-centre list holds for the user, by id: graded answers (shows), graded homework, scores, reminders."""
    st = student_of(u)
    commits = [c["id"] for c in appraised_commits(st)]
    return {"appraise": commits, "homework": commits, "test": [x["paperId"] for x in student_papers(st)],
            "remind": [h["id"] for h in open_homeworks(u) if h["deadLine"]]}


def seen_of(u, kind):
    return S.setdefault("msg_seen", {}).setdefault("%s:%s" % ((u or {}).get("userId", ""), kind), set())


def unseen(u, kind):
    """The entries of a message list the user has not opened yet; opening the list marks them seen."""
    return [i for i in msg_kinds(u)[kind] if i not in seen_of(u, kind)]


def mark_seen(u, kind):
    seen_of(u, kind).update(msg_kinds(u)[kind])


def m_noti_update(p):
    u = find_user(p)
    for n in notis_for(u):
        if str(n["feedId"]) == p.get("feedId"):
            n["read"] = True
    return centre({"statusCode": 0, "statusMsg": ""})


def m_noti_delete(p):
    u = find_user(p)
    S["notis"] = [n for n in S["notis"] if not (u and n["userId"] == u["userId"] and str(n["feedId"]) == p.get("feedId"))]
    return centre({"statusCode": 0, "statusMsg": ""})


def noti_entry(n, u):
    """A notification as the message screens read it: the feed with the comment or the like on it."""
    c = S["comments"].get(n.get("commentId")) if n["kind"] == "comment" else None
    e = {"feedInfo": feed_model(S["feeds"][n["feedId"]], u)}
    if c:
        e["commentInfo"] = comment_model(c)
    else:
        e["operationInfo"] = {"feedId": n["feedId"], "operationType": 1, "operationTime": n["time"],
                              "user": user_model(S["users"].get(n["fromUserId"]))}
    return e


def m_user_comment_list(p):
    u = find_user(p)
    return [noti_entry(n, u) for n in page_of([n for n in notis_for(u) if n["kind"] == "comment"
                                               and not S["comments"][n["commentId"]]["deleted"]], p)]


def m_user_praise_list(p):
    u = find_user(p)
    return [noti_entry(n, u) for n in page_of([n for n in notis_for(u) if n["kind"] == "praise"], p)]


def m_user_praise_comment(p):
    u = find_user(p)
    return centre([noti_entry(n, u) for n in page_of(notis_for(u), p)])


def m_message_list(p):
    """System messages: the notices the user received, as feeds."""
    u = find_user(p)
    return centre([feed_model(f, u) for f in page_of([f for f in sorted(S["feeds"].values(), key=lambda f: -f["id"])
                                                      if 1 in f["labelIds"] and feed_visible(f, u) and f["ownerId"] != (u or {}).get("userId")], p)])


def student_of(u):
    return S["users"].get(u["children"][0]) if u and u["role"] == "parent" and u["children"] else u


def open_homeworks(u):
    """The assigned homework the (parent's) student has not handed in yet, newest first."""
    st = student_of(u)
    done = {c["homeworkId"] for c in S["hw_commits"].values() if st and c["studentId"] == st["userId"] and not c["deleted"]}
    return [h for h in student_homeworks(st["userId"]) if h["id"] not in done and h["feedId"] in S["feeds"]] if st else []


def m_user_remind_list(p):
    """Deadline reminders: the assigned homework with a deadline the student has not handed in yet, as feeds."""
    u = find_user(p)
    mark_seen(u, "remind")
    return [feed_model(S["feeds"][h["feedId"]], u) for h in page_of([h for h in open_homeworks(u) if h["deadLine"]], p)]


def appraised_commits(st):
    return sorted([c for c in S["hw_commits"].values() if st and c["studentId"] == st["userId"] and not c["deleted"]
                   and c["appraise"] is not None], key=lambda c: -c["id"])


def m_user_appraise_list(p):
    u = find_user(p)
    mark_seen(u, "appraise")
    return legacy(result=[feed_model(S["feeds"][c["feedId"]], u) for c in page_of(appraised_commits(student_of(u)), p)
                          if c["feedId"] in S["feeds"]])


def paper_ms(x):
    return int(time.mktime(time.strptime(x["createTime"], "%Y-%m-%d %H:%M"))) * 1000


def student_papers(st):
    """The mock-test papers with a score of the student, newest first."""
    return sorted([x for x in S["papers"] if st and st["userId"] in x["scores"]], key=paper_ms, reverse=True)


def paper_of(p):
    return next((x for x in S["papers"] if str(x["paperId"]) == p.get("paperId")), None)


def paper_rows(x):
    """Each student's score and rank on the grade's paper, beside those of the grade's previous paper of the subject."""
    prev = max([y for y in S["papers"] if y["grade"] == x["grade"] and y["subjectCode"] == x["subjectCode"]
                and paper_ms(y) < paper_ms(x)], key=paper_ms, default=None)

    def ranks(y):
        order = sorted(y["scores"].values(), reverse=True)
        return {uid: order.index(sc) + 1 for uid, sc in y["scores"].items()}
    r, lr = ranks(x), ranks(prev) if prev else {}
    return [{"uid": uid, "name": S["users"].get(uid, {}).get("name", ""), "avatar": user_url(uid), "sc": sc,
             "ls": prev["scores"].get(uid, 0) if prev else 0, "r": r[uid], "lr": lr.get(uid, 0),
             "progress": lr[uid] - r[uid] if uid in lr else 0} for uid, sc in sorted(x["scores"].items(), key=lambda t: -t[1])]


def m_user_test_list(p):
    mark_seen(find_user(p), "test")
    st = student_of(find_user(p))
    out = []
    for x in page_of(student_papers(st), p):
        t = S["users"].get(x["teacherId"], {})
        out.append({"userId": t.get("userId", ""), "userName": t.get("name", ""), "avatar": user_url(t.get("userId", "")),
                    "content": "%s：%s分" % (x["paperName"], x["scores"][st["userId"]]), "createTime": paper_ms(x),
                    "paperId": x["paperId"], "authority": x["authority"]})
    return legacy(result=out)


def m_paper_info(p):
    x = paper_of(p)
    return {"id": x["paperId"], "score": paper_rows(x)} if x else legacy(status=-1, msg="试卷不存在")


SCORE_LEVELS = [(1, 0, 59), (2, 60, 74), (3, 75, 89), (4, 90, 100)]


def m_paper_analysis(p):
    x = paper_of(p)
    if not x:
        return legacy(status=-1, msg="试卷不存在")
    rows = paper_rows(x)
    scs = [r["sc"] for r in rows] or [0]
    return {"name": x["paperName"], "max": max(scs), "min": min(scs), "average": sum(scs) / len(scs),
            "top5": [{"avatar": r["avatar"], "sc": r["sc"], "name": r["name"]} for r in rows[:5]],
            "progress": [{"avatar": r["avatar"], "progress": r["progress"], "name": r["name"]}
                         for r in sorted(rows, key=lambda r: -r["progress"]) if r["progress"] > 0],
            "scoreSection": [{"level": lv, "num": sum(1 for sc in scs if lo <= sc <= hi), "block": "%d-%d" % (lo, hi)}
                             for lv, lo, hi in SCORE_LEVELS]}


def m_hw_appraise_history(p):
    mark_seen(S["users"].get(p.get("studentId", "")), "homework")
    st = student_of(S["users"].get(p.get("studentId", "")))
    lst = appraised_commits(st)
    if p.get("lastCommitId"):
        lst = [c for c in lst if c["id"] < int(p["lastCommitId"])]
    out = []
    for c in lst[: int(p.get("limit") or 20)]:
        h = S["homeworks"].get(c["homeworkId"], {})
        t = S["users"].get(h.get("creator"), {})
        out.append({"commitId": c["id"], "homeworkTitle": h.get("title", ""), "answerContent": c["content"], "appraise": c["appraise"],
                    "appraiseTime": c["time"], "teacher": {"uid": t.get("userId", ""), "userName": t.get("name", ""),
                                                           "avatar": user_url(t.get("userId", ""))}, "attachList": []})
    return centre({"statusCode": 0, "statusMsg": "", "result": out})


def m_message_new_set(p):
    """The student's news of each kind, as StuSetMode reads it: open homework, and what the message lists hold unseen."""
    u = find_user(p)
    unread = [n for n in notis_for(u) if not n["read"]]
    hws, papers = {h["id"]: h for h in S["homeworks"].values()}, {x["paperId"]: x for x in S["papers"]}
    graded = [(S["hw_commits"][c], hws.get(S["hw_commits"][c]["homeworkId"], {})) for c in unseen(u, "homework")]
    st = student_of(u) or {}
    return centre({"homework": {"result": [{"id": h["id"], "title": h["title"], "createTime": h["createTime"]} for h in open_homeworks(u)]},
                   "homeworkAppraise": {"result": [{"commitId": c["id"], "homeworkTitle": h.get("title", ""), "homeworkContent": h.get("content", ""),
                                                    "answerContent": c["content"], "appraise": c["appraise"], "fromApp": 1, "type": 0,
                                                    "appraiseTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(c["time"] / 1000))}
                                                   for c, h in graded]},
                   "remind": [{"id": i, "content": hws[i]["title"], "createTime": hws[i]["createTime"]} for i in unseen(u, "remind")],
                   "appraise": [{"id": i, "content": hws.get(S["hw_commits"][i]["homeworkId"], {}).get("title", ""),
                                 "createTime": S["hw_commits"][i]["time"], "hasNewComment": False} for i in unseen(u, "appraise")],
                   "test": [{"id": i, "content": "%s：%s分" % (papers[i]["paperName"], papers[i]["scores"][st["userId"]]),
                             "createTime": paper_ms(papers[i])} for i in unseen(u, "test")],
                   "comment": sum(1 for n in unread if n["kind"] == "comment"),
                   "praise": sum(1 for n in unread if n["kind"] == "praise")})


# ---------------------------------------------------------------- method API: growth archive

def iso(ms):
    """A time as Gson reads java.util.Date and java.sql.Timestamp fields (its ISO 8601 fallback)."""
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(ms / 1000))


def archive_student(p):
    sid = p.get("studentId") or p.get("userId", "")
    u = S["users"].get(sid)
    if u and u["role"] == "parent" and u["children"]:
        u = S["users"].get(u["children"][0])
    return u


def remark_model(r):
    return {"remarkName": r["content"], "ownerName": r["ownerName"], "avatar": avatar(S["users"][r["ownerId"]]) if r["ownerId"] in S["users"] else {},
            "createTime": iso(r["createTime"])}


def appraise_item_model(a):
    return {"appraiseItemName": a["itemName"], "appraiseItemType": int(a["type"] or 1), "subjectName": "",
            "userName": S["users"].get(a["teacherId"], {}).get("name", ""), "createTime": iso(a["time"])}


def m_file_initiate(p):
    u = archive_student(p)
    if not u:
        return legacy(status=-1, msg="用户不存在")
    u["archiveViews"] = u.get("archiveViews", 0) + 1
    terms = sorted({t for t, _, _ in archive_records(u)}, key=term_order)
    return dict(user_model(u), gender=u.get("gender", 0), lastViewTime=now_ms(), viewCount=u["archiveViews"],
                gradeInfoList=[{"year": year, "term": term} for year, term in terms])


def archive_term(ms):
    """The (year, term) a time falls in, as the archive labels them: term 1 of year Y (Y-(Y+1)学年 上学期) runs from August
    to January, term 2 of year Y ((Y-1)-Y学年 下学期) from February to July."""
    t = time.localtime(ms / 1000)
    return (t.tm_year, 1) if t.tm_mon >= 8 else (t.tm_year - 1, 1) if t.tm_mon == 1 else (t.tm_year, 2)


def term_order(term):
    """Terms oldest first: year Y's term 2 (its spring) comes before its term 1 (its autumn)."""
    return term[0], term[1] == 1


def archive_records(u):
    """The student's dated tests, praise and remarks, each with its term; praise and remarks newer than the newest test's
    term count in that term, where remarks are written."""
    tests = [(archive_term(paper_ms(x)), "test", x) for x in student_papers(u)]
    newest = max((t for t, _, _ in tests), key=term_order, default=None)
    place = lambda ms: newest if newest and term_order(archive_term(ms)) > term_order(newest) else archive_term(ms)
    uid = (u or {}).get("userId")
    return tests + [(place(a["time"]), "praise", a) for a in S["appraisals"] if a["studentId"] == uid] + \
        [(place(r["createTime"]), "remark", r) for r in S["remarks"] if r["studentId"] == uid]


def in_asked_term(p, u, kind):
    """The student's records of a kind in the year and term asked for (sent as "02026" and "01"), or all of them."""
    asked = (int(p["year"]), int(p["term"])) if p.get("year") and p.get("term") else None
    return [x for t, k, x in archive_records(u) if k == kind and asked in (None, t)]


def m_parent_alter(p):
    u = archive_student(dict(p, studentId=p.get("childId") or p.get("userId")))
    if u and p.get("key") in ("gender", "name", "mobile"):
        u[p["key"]] = int(p.get("value") or 0) if p["key"] == "gender" else p.get("value", "")
    return {"userId": (u or {}).get("userId", "")}


def score_model(x, u):
    """The student's result on one paper, as ScoreModel reads it."""
    rows = paper_rows(x)
    me = next(r for r in rows if r["uid"] == u["userId"])
    return {"paperId": x["paperId"], "paperName": x["paperName"], "score": me["sc"], "average": sum(r["sc"] for r in rows) / len(rows),
            "maxScore": max(r["sc"] for r in rows), "ranking": me["r"], "totalNum": len(rows), "progress": me["progress"],
            "authority": x["authority"], "createTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(paper_ms(x) / 1000))}


def m_student_score(p):
    u = archive_student(p)
    out = {}
    for x in in_asked_term(p, u, "test"):
        out.setdefault(x["subjectCode"], []).append(score_model(x, u))
    return [{"subjectName": subject_name(code), "scoreList": lst} for code, lst in sorted(out.items())]


def m_appraise_list(p):
    u = archive_student(p)
    mine = in_asked_term(p, u, "praise")
    top = lambda t: [{"appraiseItemId": int(k) if str(k).isdigit() else 0, "appraiseName": n, "appraiseType": int(t), "totalItem": c}
                     for (k, n), c in sorted(count_by(a for a in mine if is_praise(a) == (t == "1")).items(), key=lambda e: -e[1])[:3]]
    return {"total": len(mine), "appraiseNum": sum(1 for a in mine if is_praise(a)),
            "citicizeNum": sum(1 for a in mine if not is_praise(a)), "appraiseTop": top("1"), "criticizeTop": top("2"),
            "appraiseList": [appraise_item_model(a) for a in mine]}


def count_by(items):
    out = {}
    for a in items:
        out[(a["itemId"], a["itemName"])] = out.get((a["itemId"], a["itemName"]), 0) + 1
    return out


def m_growth_list(p):
    sid = p.get("studentId") or p.get("curUserId", "")
    u = S["users"].get(p.get("curUserId", "")) or S["users"].get(sid)
    feeds = [f for f in sorted(S["feeds"].values(), key=lambda f: -f["id"]) if not f["deleted"] and
             ((f["kind"] == "growth" and f["ownerId"] == sid) or f["id"] in S["growth"].get(sid, []) or
              any(f["id"] in S["growth"].get(par["userId"], []) for par in parents_of(sid)))]
    items = [(f["createTime"], {"type": "4", "data": feed_model(f, u)}) for f in feeds]
    items += [(r["createTime"], {"type": "3", "data": remark_model(r)}) for r in S["remarks"] if r["studentId"] == sid]
    items += [(a["time"], {"type": "1", "data": appraise_item_model(a)}) for a in S["appraisals"] if a["studentId"] == sid]
    items += [(paper_ms(x), {"type": "2", "data": {"subjectName": subject_name(x["subjectCode"]), "scoreList": [score_model(x, S["users"][sid])]}})
              for x in student_papers(S["users"].get(sid))]
    return page_of([x for _, x in sorted(items, key=lambda t: -t[0])], p)


def m_remark_list(p):
    u = archive_student(p)
    return [remark_model(r) for r in sorted(in_asked_term(p, u, "remark"), key=lambda r: (-r["createTime"], -r["id"]))]


def m_add_remark(p):
    owner = S["users"].get(p.get("ownerId", ""), {})
    r = {"id": next_id(), "studentId": p.get("studentId", ""), "ownerId": p.get("ownerId", ""), "ownerName": owner.get("name", ""),
         "content": decode_text(p.get("content")), "createTime": now_ms()}
    S["remarks"].append(r)
    return legacy(result=remark_model(r))


# ---------------------------------------------------------------- method API: class albums (jx.album.*)

def m_album_list(p):
    cid = p.get("classId", "")
    u = find_user(p)
    lst = [a for a in S["albums"].values() if a["classId"] == cid]
    return ok({"total": len(lst), "data": [album_model(a, (u or {}).get("userId", "")) for a in page_of(lst, p)]})


def m_album_add(p):
    u = find_user(p)
    if p.get("classId") not in S["classes"] or not p.get("name"):
        return fail(1, "班级或名称不能为空")
    aid = next_id()
    S["albums"][aid] = {"id": aid, "name": p["name"], "description": p.get("description", ""), "classId": p["classId"],
                        "uid": (u or {}).get("userId", ""), "time": now_ms()}
    return ok({"id": aid})


def album_of(p):
    aid = str(p.get("albumId") or "")
    return S["albums"].get(int(aid)) if aid.isdigit() else None


def m_album_update(p):
    a = album_of(p)
    if a and p.get("name"):
        a["name"] = p["name"]
    if a and "description" in p:
        a["description"] = p["description"]
    return ok(bool(a))


def m_album_delete(p):
    a = album_of(p)
    if a:
        del S["albums"][a["id"]]
        for k in [k for k, x in S["pictures"].items() if x["albumId"] == a["id"]]:
            del S["pictures"][k]
    return ok(bool(a))


def m_album_file_list(p):
    a = album_of(p)
    lst = sorted([x for x in S["pictures"].values() if a and x["albumId"] == a["id"]], key=lambda x: -x["id"])
    return ok({"total": len(lst), "data": [{"picId": x["id"], "url": file_url(x["fileId"]), "thumbnail": file_url(x["fileId"]),
                                            "description": x["description"], "createTime": x["time"]} for x in page_of(lst, p)]})


def m_album_file_add(p):
    a = album_of(p)
    u = find_user(p)
    if not a:
        return fail(1, "相册不存在")
    try:
        urls = json.loads(decode_text(p.get("urls")) or "[]")
    except ValueError:
        return fail(2, "bad urls")
    for it in urls:
        fid = (it.get("url") or "").rstrip("/").rsplit("/", 1)[-1]
        ctx = S["contexts"].get(fid)
        fid = ctx["fileId"] if ctx else fid
        if fid in S["files"]:
            pid = next_id()
            S["pictures"][pid] = {"id": pid, "albumId": a["id"], "fileId": fid, "description": it.get("description", ""),
                                  "uid": (u or {}).get("userId", ""), "time": now_ms()}
    return ok(True)


def m_album_pic_delete(p):
    pid = int(p.get("picId") or 0)
    return ok(S["pictures"].pop(pid, None) is not None)


# ---------------------------------------------------------------- method API: uploads of homework, albums and disk

def m_upload_before(p):
    """homeworkex.upload.before: one ticket per announced file, in order (U2, U3)."""
    u = find_user(p)
    try:
        info = json.loads(p.get("attachInfoList") or "[]")
    except ValueError:
        info = []
    owner = (u or {}).get("userId", "")
    return centre({"statusCode": 0, "statusMsg": "", "result": [upload_info(new_context("file", owner=owner, announced=a), owner) for a in info]})


def m_resource_prepare(p):
    u = find_user(p)
    owner = (u or {}).get("userId", "")
    cid = new_context("file", owner=owner)
    info = upload_info(cid, owner)
    params = dict(x.split("=", 1) for x in info["params"].split("&"))
    return ok({"prepareInfo": {"url": info["url"], "uploads": [{"host": info["host"], "params": params}]}})


def m_upload_complete(p):
    """The uploaded file joins the uploader's disk, at its root."""
    ctx = S["contexts"].get(p.get("contextId", ""))
    if not ctx or not ctx["fileId"]:
        return fail(1, "文件未上传")
    if not ctx.get("disk"):
        e = disk_add(ctx.get("owner", ""), ctx["fileId"], "0", p.get("platForm", ""))
        ctx["disk"] = e["fid"]
        e.update(subject=p.get("subject", ""), grade=p.get("grade", ""))  # what a resource is for, as the 备课 filters read it
    return ok(True)


# ---------------------------------------------------------------- method API: homework (homeworkex.*)

def hw_of(p, key="homeworkId"):
    v = str(p.get(key) or p.get("homeworkAssignId") or "")
    h = S["homeworks"].get(int(v)) if v.isdigit() else None
    return h if h and not h["deleted"] else None


def hw_students(h):
    ids = list(h["studentIds"])
    for c in h["classes"]:
        ids += [m["userId"] for m in class_members(c, "student")]
    return list(dict.fromkeys(ids))


def hw_attachments(context_ids, owner):
    out = []
    for i, cid in enumerate(x for x in (context_ids or "").split(",") if x):
        ctx = S["contexts"].get(cid)
        f = S["files"].get(ctx["fileId"]) if ctx and ctx["fileId"] else None
        said = (ctx or {}).get("announced") or {}  # the file as upload.before announced it
        name = said.get("fileName") or (f["name"] if f else cid)
        kind = 1 if ctype_of(name).startswith("audio") else 2 if ctype_of(name).startswith("video") else 0
        out.append({"attachId": next_id(), "attachName": name, "attachType": int(said.get("attachType", kind)),
                    "attachSize": len(f["data"]) if f else 0, "duration": int(said.get("duration") or 0), "contextId": cid,
                    "fileId": ctx["fileId"] if ctx else None, "homeworkAttachType": int(said.get("homeworkAttachType") or 0),
                    "index": int(said.get("index", i)), "questionIndex": int(said.get("questionIndex") or 0)})
    return out


def hw_info_ext(h):
    commits = [c for c in S["hw_commits"].values() if c["homeworkId"] == h["id"] and not c["deleted"]]
    state = {c: sum(1 for x in commits if x["classId"] == c) for c in h["classes"]}
    return json.dumps({"homeworkAssignId": h["id"], "title": h["title"], "content": h["content"], "deadline": h["deadLine"] or "",
                       "commitType": h["commitType"], "commitCount": len(commits), "commitState": state or {"0": 0},
                       "substitue": h["substitute"], "substitueUserName": S["users"].get(h["substituteUserId"], {}).get("name", ""),
                       "attachList": []}, ensure_ascii=False)


def hw_list_item(h, viewer):
    students = hw_students(h)
    commits = [c for c in S["hw_commits"].values() if c["homeworkId"] == h["id"] and not c["deleted"]]
    creator = S["users"].get(h["creator"], {})
    return {"homeworkId": h["id"], "title": h["title"], "content": h["content"], "subjectCode": h["subjectCode"],
            "commitCount": len(commits), "userName": creator.get("name", ""), "creator": h["creator"], "roleName": creator.get("role", ""),
            "hasNew": bool(viewer and viewer["userId"] not in h["reads"]), "unCommitCount": len(students) - len(commits),
            "substitute": h["substitute"], "substituteUserId": h["substituteUserId"], "pubLevel": h["pubLevel"], "type": h["type"],
            "extInfo": json.dumps({"evaluateContent": h["evaluateContent"]}, ensure_ascii=False) if h["evaluateContent"] else "",
            "evaluateContent": h["evaluateContent"], "unAppraiseCount": sum(1 for c in commits if c["appraise"] is None),
            "deadLine": h["deadLine"] or "null", "isAssign": h["isAssign"], "readCount": len(h["reads"]),
            "commitType": h["commitType"], "createTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(h["createTime"] / 1000)),
            "stuCount": len(students)}


def hw_page(lst, p):
    last = int(p.get("lastId") or 0)
    if last:
        lst = [h for h in lst if h["id"] < last]
    return lst[: int(p.get("limit") or 10)]


def m_hw_assign(p):
    try:
        model = json.loads(decode_text(p.get("assignModel"), True) or "{}")  # the app URL-encodes its title and content
    except ValueError:
        return centre({"statusCode": -1, "statusMsg": "bad assignModel"})
    u = S["users"].get(model.get("creator")) or find_user(p, "teacherId", "userId")
    if not u:
        return centre({"statusCode": -1, "statusMsg": "用户不存在"})
    if p.get("method") == "homeworkex.assign.update":
        h = hw_of(p)
        if not h:
            return centre({"statusCode": -4015, "statusMsg": "作业已删除"})
    else:
        h = {"id": next_id(), "creator": u["userId"], "createTime": now_ms(), "reads": [], "deleted": False, "feedId": None,
             "attachments": []}
        S["homeworks"][h["id"]] = h
    classes = [c for c in model.get("classes") or [] if c in S["classes"]]
    h.update(title=model.get("title", ""), content=model.get("content", ""), deadLine=model.get("deadLine"),
             classes=classes, studentIds=[x for x in (model.get("collector") or "").split(",") if x in S["users"]],
             assignType=int(model.get("assignType") or 1), isAssign=int(model.get("isAssign") or 0),
             commitType=int(model.get("commitType") or 0), type=int(model.get("type") or 0),
             evaluateContent=model.get("evaluateContent") or "", subjectCode=model.get("subjectCode") or "",
             pubLevel=int(model.get("pubLevel") or 0), substitute=bool(model.get("substitue")),
             substituteUserId=model.get("substitueUid") or "", questionCard=model.get("questionCard"))
    h["attachments"] += hw_attachments(p.get("contextIds"), u["userId"])
    if h["isAssign"] == 1 and not h["feedId"]:
        fid = next_id()
        S["feeds"][fid] = {"id": fid, "kind": "feed", "ownerId": h["creator"], "content": h["content"], "classIds": classes,
                           "userIds": h["studentIds"], "feedType": 0, "typeExt": 1, "labelIds": [2], "attachments": h["attachments"],
                           "createTime": now_ms(), "likes": [], "collects": [], "views": [], "deleted": False, "smsSetTime": "",
                           "fromApp": 1, "homeworkId": h["id"]}
        h["feedId"] = fid
    if h["feedId"] in S["feeds"]:
        S["feeds"][h["feedId"]]["infoExt"] = hw_info_ext(h)
    return centre({"statusCode": 0, "statusMsg": "", "result": {"feedId": h["feedId"] or 0, "homeworkAssignId": h["id"],
                                                                 "creator": h["creator"], "userName": u["name"],
                                                                 "userAvatar": user_url(u["userId"])}})


def m_hw_assign_delete(p):
    h = hw_of(p)
    if not h or h["creator"] != p.get("teacherId", h["creator"]):
        return centre({"statusCode": -4015, "statusMsg": "作业已删除", "result": False})
    h["deleted"] = True
    if h["feedId"] in S["feeds"]:
        S["feeds"][h["feedId"]]["deleted"] = True
    return centre({"statusCode": 0, "statusMsg": "", "result": True})


def m_hw_information(p):
    h = hw_of(p)
    if not h:
        return centre({"statusCode": -4015, "statusMsg": "作业已删除"})
    viewer = find_user(p, "uid", "userId")
    if viewer and viewer["userId"] not in h["reads"]:
        h["reads"].append(viewer["userId"])
    mine = [c for c in S["hw_commits"].values() if c["homeworkId"] == h["id"] and not c["deleted"] and viewer
            and c["studentId"] in (viewer["userId"], *viewer["children"])]
    return centre({"statusCode": 0, "statusMsg": "", "result": dict(
        hw_list_item(h, viewer), id=h["id"], homeworkAssignId=h["id"], studentIds=h["studentIds"], answerPubTime="",
        classInfoList=[{"classId": c, "className": S["classes"][c]["className"]} for c in h["classes"]],
        hasCommit=bool(mine), questionCard=h.get("questionCard"), isSubstitue=h["substitute"], substitueUid=h["substituteUserId"],
        serverTime=time.strftime("%Y-%m-%d %H:%M:%S"), attachments=[attachment_model(a) for a in h["attachments"]],
        attachList=[hw_card_attach(a, i) for i, a in enumerate(h["attachments"])], subjectName=subject_name(h["subjectCode"]),
        teacher={"uid": h["creator"], "userName": S["users"].get(h["creator"], {}).get("name", ""), "avatar": user_url(h["creator"])},
        feedId=h["feedId"] or 0)})


def hw_card_attach(a, index):
    """An attachment as the homework detail's attachList items read it (HomeworkCardAttachItemModel)."""
    m = attachment_model(a)
    return {"type": m["attachType"], "homeworkAttachType": a.get("homeworkAttachType", 0), "attachName": m["attachName"],
            "contextId": a.get("contextId", ""), "thumbUrl": m["thumbUrl"], "previewUrl": m["previewUrl"], "downloadUrl": m["downloadUrl"],
            "extension": m["attachName"].rsplit(".", 1)[-1], "size": m["attachSize"], "duration": m["duration"], "index": index, "attachId": m["attachId"]}


def substituted_for(h, teacher_id):
    """Whether a student assigned the homework on the teacher's behalf: one the teacher let assign in its class and subject."""
    allowed = S["hw_substitute"].get(teacher_id, {}).get("students", {})
    return h["substitute"] and any(h["creator"] in allowed.get("%s:%s" % (c, h["subjectCode"]), []) for c in h["classes"])


def m_hw_list_teacher(p):
    u = find_user(p)
    lst = sorted([h for h in S["homeworks"].values() if not h["deleted"] and u and (h["creator"] == u["userId"] or substituted_for(h, u["userId"]))
                  and (p.get("isAssign") in (None, "", "2") or str(h["isAssign"]) == p.get("isAssign"))
                  and (p.get("classId") in (None, "", "0") or p["classId"] in h["classes"])], key=lambda h: -h["id"])
    return centre({"statusCode": 0, "statusMsg": "", "result": [hw_list_item(h, u) for h in hw_page(lst, p)]})


def student_homeworks(sid, class_id=None):
    cls = {c["classId"] for c in user_classes(S["users"].get(sid))}
    return sorted([h for h in S["homeworks"].values() if not h["deleted"] and h["isAssign"] == 1
                   and ((set(h["classes"]) & cls and (not class_id or class_id in h["classes"])) or sid in h["studentIds"])],
                  key=lambda h: -h["id"])


def m_hw_list_student(p):
    u = find_user(p, "userId", "openId")
    sid = (u or {}).get("userId", "")
    lst = student_homeworks(sid, p.get("classId"))
    if p.get("subjectCode"):
        lst = [h for h in lst if h["subjectCode"] == p["subjectCode"]]
    return ok({"statusCode": 0, "statusMsg": "", "result": [hw_list_item(h, u) for h in hw_page(lst, p)]})


def m_hw_uncommited(p):
    sid = p.get("uid") or p.get("userId", "")
    child = S["users"].get(sid)
    if child and child["role"] == "parent" and child["children"]:
        sid = child["children"][0]
    done = {c["homeworkId"] for c in S["hw_commits"].values() if c["studentId"] == sid and not c["deleted"]}
    lst = [h for h in student_homeworks(sid, p.get("classId")) if h["id"] not in done]
    return centre({"statusCode": 0, "statusMsg": "", "result": [hw_list_item(h, S["users"].get(sid)) for h in hw_page(lst, p)]})


def m_hw_commit(p):
    h = hw_of(p)
    if not h:
        return centre({"statusCode": -4015, "statusMsg": "作业已删除"})
    sid = p.get("studentId", "")
    if sid not in S["users"]:
        return centre({"statusCode": -1, "statusMsg": "用户不存在"})
    if any(c["homeworkId"] == h["id"] and c["studentId"] == sid and not c["deleted"] for c in S["hw_commits"].values()):
        return centre({"statusCode": -4013, "statusMsg": "作业已提交"})
    try:
        model = json.loads(decode_text(p.get("commitModel")) or "{}")
    except ValueError:
        model = {}
    cid = next_id()
    atts = hw_attachments(p.get("contextIds"), sid)
    fid = next_id()
    class_id = p.get("classId") or ((user_classes(S["users"][sid]) or [{}])[0].get("classId", ""))
    S["feeds"][fid] = {"id": fid, "kind": "feed", "ownerId": sid, "content": model.get("content", ""), "classIds": [],
                       "userIds": [h["creator"]], "feedType": 0, "typeExt": 2, "labelIds": [], "attachments": atts,
                       "createTime": now_ms(), "likes": [], "collects": [], "views": [], "deleted": False, "smsSetTime": "",
                       "fromApp": 1, "infoExt": json.dumps({"homeworkAssignId": h["id"], "title": h["title"], "answerContent": model.get("content", ""),
                                                            "type": h["type"], "homeworkCommitId": cid, "homeworkOwnerId": h["creator"],
                                                            "appraise": 0, "attachList": []}, ensure_ascii=False)}
    S["hw_commits"][cid] = {"id": cid, "homeworkId": h["id"], "studentId": sid, "classId": class_id, "content": model.get("content", ""),
                            "model": model, "attachments": atts, "appraise": None, "comment": "", "time": now_ms(),
                            "feedId": fid, "deleted": False}
    if h["feedId"] in S["feeds"]:
        S["feeds"][h["feedId"]]["infoExt"] = hw_info_ext(h)
    return centre({"statusCode": 0, "statusMsg": "", "result": {"feedModel": feed_model(S["feeds"][fid], S["users"][sid]),
                                                                 "homeworkCommitId": cid}})


def commit_of(p):
    v = str(p.get("homeworkCommitId") or "")
    c = S["hw_commits"].get(int(v)) if v.isdigit() else None
    return c if c and not c["deleted"] else None


def m_hw_commit_delete(p):
    c = commit_of(p)
    if c and c["studentId"] == p.get("studentId", c["studentId"]):
        c["deleted"] = True
        if c["feedId"] in S["feeds"]:
            S["feeds"][c["feedId"]]["deleted"] = True
    return centre({"statusCode": 0 if c else -1, "statusMsg": ""})


def commit_item(c):
    st = S["users"].get(c["studentId"], {})
    return {"commitId": c["id"], "homeworkCommitId": c["id"], "fromApp": 1,
            "appraise": c["appraise"] if c["appraise"] is not None else 0, "appraiseTime": c.get("appraiseTime", ""),
            "homeworkContent": c["content"], "answerContent": c["content"], "markJson": "", "subjectErrorRate": "-1.0",
            "attachList": [dict(type=a["attachType"], homeworkAttachType=0, attachName=a["attachName"], contextId=a.get("contextId", ""),
                                extension=a["attachName"].rsplit(".", 1)[-1], size=a["attachSize"],
                                **{k: attachment_model(a)[k] for k in ("thumbUrl", "previewUrl", "downloadUrl", "duration")}) for a in c["attachments"]],
            "student": {"uid": c["studentId"], "userName": st.get("name", ""), "avatar": user_url(c["studentId"])}}


def m_hw_commited_list(p):
    h = hw_of(p)
    lst = sorted([c for c in S["hw_commits"].values() if h and c["homeworkId"] == h["id"] and not c["deleted"]
                  and (not p.get("classId") or c["classId"] == p["classId"])], key=lambda c: -c["id"])
    state = p.get("appraiseState", "0")
    if state == "1":
        lst = [c for c in lst if c["appraise"] is None]
    elif state == "2":
        lst = [c for c in lst if c["appraise"] is not None]
    if p.get("lastCommitId"):
        lst = [c for c in lst if c["id"] < int(p["lastCommitId"])]
    return centre({"statusCode": 0, "statusMsg": "", "result": [commit_item(c) for c in lst[: int(p.get("limit") or 10)]]})


def m_hw_commitstate(p):
    h = hw_of(p)
    if not h:
        return centre({"statusCode": -4015, "statusMsg": "作业已删除"})
    students = [s for s in hw_students(h) if not p.get("classId") or p["classId"] in [c["classId"] for c in user_classes(S["users"][s])]]
    done = {c["studentId"]: c for c in S["hw_commits"].values() if c["homeworkId"] == h["id"] and not c["deleted"]}
    deadline = h["deadLine"] or "9999"

    def person(s):
        c = done.get(s)
        return {"uid": s, "userName": S["users"][s]["name"], "avatar": user_url(s), "homeworkCommitId": c["id"] if c else 0,
                "commitId": c["id"] if c else 0, "appraiseLevel": c["appraise"] if c and c["appraise"] is not None else -1,
                "homeworkFeed": c["feedId"] if c else -1, "readState": 1 if c and c["appraise"] is not None else 0, "timeCost": 0}
    late = lambda s: time.strftime("%Y-%m-%d %H:%M", time.localtime(done[s]["time"] / 1000)) > deadline
    levels = [done[s]["appraise"] for s in students if s in done]
    return centre({"statusCode": 0, "statusMsg": "", "result": {
        "statistic": {"greatCount": levels.count(1), "goodCount": levels.count(2), "qualifiedCount": levels.count(3),
                      "unqualifiedCount": levels.count(4), "unAppraiseCount": levels.count(None)},
        "commitInTime": [person(s) for s in students if s in done and not late(s)],
        "delayCommit": [person(s) for s in students if s in done and late(s)],
        "unCommit": [person(s) for s in students if s not in done]}})


def m_hw_appraise(p):
    c = commit_of(p)
    if not c:
        return centre({"statusCode": -4015, "statusMsg": "作业已删除"})
    try:
        model = json.loads(decode_text(p.get("appraiseAddModel")) or "{}")
    except ValueError:
        model = {}
    c["appraise"] = int(model.get("appraise") or 0)
    c["appraiseTime"] = time.strftime("%Y-%m-%d %H:%M:%S")
    c["comment"] = model.get("comment", "")
    c["checkCard"] = model.get("checkCardAdd")
    f = S["feeds"].get(c["feedId"])
    if f:  # the submission's row in the circle shows the grade
        f["infoExt"] = json.dumps(dict(json.loads(f.get("infoExt") or "{}"), appraise=c["appraise"]), ensure_ascii=False)
    return centre({"statusCode": 0, "statusMsg": ""})


def m_hw_appraise_get(p):
    h = hw_of(p)
    c = next((c for c in S["hw_commits"].values() if h and c["homeworkId"] == h["id"] and c["studentId"] == p.get("studentId")
              and not c["deleted"]), None)
    if not c:
        return centre({"statusCode": -1, "statusMsg": "未提交"})
    # the submitted card (as commit.get gives it) with the teacher's check of each question
    result = m_hw_commit_get(p)["result"]
    # the app writes each check's questionIndex as the question's place in the whole card
    checks = {int(x.get("questionIndex", -1)): x for x in (c.get("checkCard") or {}).get("questionAppraiseList") or []}
    answers = result["answerCardGet"]["questionsAnswerList"]
    result.update(appraise=c["appraise"] if c["appraise"] is not None else -1, appraiseLevel=c["appraise"], comment=c["comment"],
                  answerPubTime=m_hw_information({"homeworkId": h["id"]})["result"]["answerPubTime"] or None,
                  checkCardGet={"questionCheckList": [dict(a, **checks.get(i, {})) for i, a in enumerate(answers)]})
    return centre({"statusCode": 0, "statusMsg": "", "result": result})


def m_hw_errorrate_detail(p):
    """One card question of a homework in a class: each submitted answer right (1) or wrong (0) against the keys."""
    h = hw_of(p)
    questions = ((h or {}).get("questionCard") or {}).get("questions") or []
    i = next((i for i, q in enumerate(questions) if p.get("questionId") in (str(q.get("id")), str(q.get("number")))), None)
    if i is None:
        return centre({"statusCode": -1, "statusMsg": "题目不存在"})
    rows = []
    for c in sorted(S["hw_commits"].values(), key=lambda c: c["id"]):
        if c["homeworkId"] == h["id"] and c["classId"] == p.get("classId") and not c["deleted"]:
            answers = (c["model"].get("answerCard") or {}).get("questionsAnswerList") or []
            given = answers[i].get("response") if i < len(answers) else None
            rows.append({"uid": c["studentId"], "userName": S["users"][c["studentId"]]["name"],
                         "result": 1 if sorted(given or []) == sorted(questions[i].get("keys") or []) else 0})
    wrong = sum(1 for r in rows if not r["result"])
    return centre({"statusCode": 0, "statusMsg": "", "result": {"errorRate": round(100 * wrong / len(rows)) if rows else 0,
                                                                 "type": questions[i].get("type"), "answerResultList": rows}})


def m_hw_lib_questions(p):
    """The question bank's entries for a library homework's questions (ids CSV): stem, analysis, answer, knowledge."""
    ids = [x for x in (p.get("ids") or "").split(",") if x]
    return centre([{"id": q["id"], "content": q["content"], "analysis": q["analysis"], "answer": q["answer"],
                    "knowledgeName": [k["knowledgeName"] for k in q.get("knowledge", [])]} for q in S["question_bank"] if q["id"] in ids])


def m_bank_question_get(p):
    q = next((q for q in S["question_bank"] if q["id"] == p.get("id")), None)
    return ok({"data": q}) if q else fail(1, "题目不存在")


def m_hw_commit_get(p):
    h = hw_of(p)
    c = next((c for c in S["hw_commits"].values() if h and c["homeworkId"] == h["id"] and c["studentId"] == p.get("studentId")
              and not c["deleted"]), None)
    if not c:
        return centre({"statusCode": -1, "statusMsg": "", "result": None})
    # the submitted card as HomeworkCardSubmittedModel reads it: the homework's fields, each card question with its answer
    questions = (h.get("questionCard") or {}).get("questions") or []
    answers = (c["model"].get("answerCard") or {}).get("questionsAnswerList") or []
    result = dict(c["model"], **{k: v for k, v in m_hw_information({"homeworkId": h["id"]})["result"].items()
                                 if k in ("title", "type", "pubLevel", "subjectCode", "isSubstitue", "subjectName", "substitueUid",
                                          "commitType", "creator", "content", "deadLine", "createTime", "serverTime", "teacher")})
    # each question with the files announced for it (upload.before's questionIndex), in their announced order
    files = lambda i: [hw_card_attach(x, x["index"]) for x in sorted(c["attachments"], key=lambda x: x["index"]) if x["questionIndex"] == i]
    result.update(fromApp=1, answerCardGet={"questionsAnswerList": [dict(dict(q, **a), attachList=files(i))
                                                                    for i, (q, a) in enumerate(zip(questions, answers))]})
    return centre({"statusCode": 0, "statusMsg": "", "result": result})


def m_hw_assignment_state(p):
    """One creator at a time per class and subject: the lock is taken here and released by assignstate.update."""
    u = find_user(p)
    ids = []
    for cid in (p.get("classIds") or "").split(","):
        key = "%s:%s" % (cid, p.get("subject", ""))
        holder = S["hw_locks"].get(key)
        if holder and holder["userId"] != (u or {}).get("userId"):
            hu = S["users"].get(holder["userId"], {})
            return centre({"statusCode": -4031, "statusMsg": "其他用户正在布置", "result": {"userName": hu.get("name", ""),
                                                                                      "roleName": hu.get("role", "")}})
        lock = holder or {"id": str(next_id()), "userId": (u or {}).get("userId", "")}
        S["hw_locks"][key] = lock
        ids.append(lock["id"])
    return centre({"statusCode": 0, "statusMsg": "", "result": ids})


def m_hw_assignstate_update(p):
    ids = set((p.get("hangupIds") or "").split(","))
    S["hw_locks"] = {k: v for k, v in S["hw_locks"].items() if v["id"] not in ids}
    return centre({"statusCode": 0, "statusMsg": "", "result": True})


def m_hw_substitute_get(p):
    return centre({"statusCode": 0, "statusMsg": "", "result": bool(S["hw_substitute"].get(p.get("teacherId", ""), {}).get("on"))})


def m_hw_substitute_set(p):
    # the settings screen sends state 0 for "on" (its switch checked) and 1 for "off"
    S["hw_substitute"].setdefault(p.get("teacherId", ""), {"students": {}})["on"] = p.get("state") == "0"
    return centre({"statusCode": 0, "statusMsg": ""})


def m_hw_substitute_subjects(p):
    sid = p.get("studentId", "")
    subjects = []
    for t in S["hw_substitute"].values():
        for key, students in t.get("students", {}).items():
            cid, subj = key.split(":", 1)
            if t.get("on") and cid == p.get("classId") and sid in students and subj not in subjects:
                subjects.append(subj)
    return {"code": "0", "message": "", "data": subjects}


def m_hw_substitute_students(p):
    t = S["hw_substitute"].get(p.get("teacherId", ""), {})
    return ok(t.get("students", {}).get("%s:%s" % (p.get("classId", ""), p.get("subjectCode", "")), []))


def m_hw_substitute_students_set(p):
    t = S["hw_substitute"].setdefault(p.get("teacherId", ""), {"students": {}, "on": True})
    key = "%s:%s" % (p.get("classId", ""), p.get("subjectCode", ""))
    chosen = [x for x in (p.get("studentId") or "").split(",") if x in S["users"]]
    cur = t["students"].setdefault(key, [])
    t["students"][key] = sorted(set(cur) | set(chosen)) if p.get("state") in ("1", "true") else [x for x in cur if x not in chosen]
    return ok(True)


def m_hw_extend_feed_list(p):
    u = find_user(p)
    ids = {int(x) for x in (p.get("sourceIds") or "").split(",") if x.isdigit()}
    feeds = []
    for f in S["feeds"].values():
        if f["deleted"] or f["typeExt"] != int(p.get("typeExt") or 1):
            continue
        src = f.get("homeworkId") if f["typeExt"] == 1 else json.loads(f.get("infoExt") or "{}").get("homeworkCommitId")
        if src in ids:
            feeds.append(feed_model(f, u))
    return centre({"statusCode": 0, "statusMsg": "", "result": feeds})


def m_evaluate_verify(p):
    bad = [w for w in S["bad_words"] if w in decode_text(p.get("evaluateContent"))]
    return ok({"statusCode": 0 if not bad else -1, "statusMsg": "", "result": bad})


# ---------------------------------------------------------------- method API: wrong-question book (ctb.*, ersp.*)

def knowledge(code):
    return next((k for k in S["knowledge"] if k["code"] == code), None)


def question_model(q, viewer):
    k = knowledge(q["knowledge"])
    return {"id": q["id"], "questionId": q["questionId"], "collectionId": q["collectionId"], "userOpenId": q["userOpenId"],
            "createTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(q["time"] / 1000)), "appkey": "ctb",
            "content": q["content"], "contentType": q["contentType"], "answer": q["answer"], "answerType": q["answerType"],
            "knowledge": q["knowledge"], "knowledgeName": k["name"] if k else "", "difficulty": q["difficulty"],
            "subject": q["subject"], "understand": q["understand"], "rethink": q["rethink"], "tagMsg": q["tagMsg"],
            "extInfo": {"isCollect": "1" if viewer and any(x["source"] == q["collectionId"] and x["userOpenId"] == viewer["userId"]
                                                           for x in S["questions"].values()) else "0"}}


def new_question(info, owner, kind, **extra):
    qid = next_id()
    q = {"id": qid, "questionId": str(qid), "collectionId": str(qid), "userOpenId": owner, "time": now_ms(), "kind": kind,
         "content": info.get("content", ""), "contentType": int(info.get("contentType") or 1), "answer": info.get("answer", ""),
         "answerType": int(info.get("answerType") or 0), "knowledge": info.get("knowledge", ""), "difficulty": str(info.get("difficulty") or "1"),
         "subject": info.get("subject", ""), "understand": 0, "rethink": "", "tagMsg": "", "classIds": [], "source": ""}
    q.update(extra)
    S["questions"][qid] = q
    return q


def json_param(p, key):
    try:
        return json.loads(decode_text(p.get(key)) or "{}")
    except ValueError:
        return {}


def q_filter(lst, p):
    for key, field in (("subject", "subject"), ("difficulty", "difficulty"), ("knowledge", "knowledge"), ("understand", "understand")):
        if p.get(key) not in (None, "", "-1"):
            lst = [q for q in lst if str(q[field]) == p[key]]
    return sorted(lst, key=lambda q: -q["id"])


def m_ctb_student_add(p):
    u = find_user(p, "openId", "userId")
    info, ui = json_param(p, "questionInfo"), json_param(p, "userInfo")
    q = new_question(info, (u or {}).get("userId", ""), "student", understand=int(ui.get("understand") or 0),
                     rethink=ui.get("rethink", ""), tagMsg=ui.get("tags", ""))
    return ok(q["collectionId"])


def m_ctb_class_add(p):
    u = find_user(p, "openId", "userId")
    classes = [c for c in (p.get("classId") or "").split(",") if c in S["classes"]]
    if p.get("questionId"):
        src = S["questions"].get(int(p["questionId"])) if p["questionId"].isdigit() else None
        info = dict(src) if src else {}
    else:
        info = json_param(p, "questionInfo")
    q = new_question(info, (u or {}).get("userId", ""), "class", classIds=classes)
    if u and classes and question_pics(q):  # the classes' circle shows a picture question as a mistake feed (typeExt 3)
        f = new_feed({"ownerId": u["userId"], "classIds": ",".join(classes), "typeExt": "3"}, "feed")[0]
        f["mistakeId"] = q["id"]
        f["attachments"] = [{"attachId": next_id(), "attachName": "", "attachType": 0, "attachSize": 0, "duration": 0, "url": x}
                            for x in question_pics(q)[:1]]
    return ok([q["collectionId"]])


def question_pics(q):
    try:
        return [x["url"] for x in json.loads(q["content"])] if q["contentType"] == 2 else []
    except (ValueError, TypeError, KeyError):
        return []


def collected(q, u):
    return bool(u) and any(x["source"] == q["collectionId"] and x["userOpenId"] == u["userId"] for x in S["questions"].values())


def class_mistake(p):
    q = S["questions"].get(int(p["mistakeId"])) if str(p.get("mistakeId") or "").isdigit() else None
    return q if q and q["kind"] == "class" else None


def m_mistake_get(p):
    q, u = class_mistake(p), find_user(p)
    if not q:
        return legacy(status=-1, msg="错题不存在")
    k, owner = knowledge(q["knowledge"]), S["users"].get(q["userOpenId"], {})
    return legacy(result={"mistakeId": q["id"], "collectionId": q["collectionId"], "isRefine": 0, "masterLevel": q["understand"],
                          "knowledgeCode": q["knowledge"], "knowledgeName": k["name"] if k else "", "tips": q["rethink"],
                          "avatar": user_url(q["userOpenId"]), "userName": owner.get("name", ""), "userId": q["userOpenId"],
                          "roleName": owner.get("role", ""), "hasAdded": collected(q, u), "shareType": 0, "grade": "",
                          "attachList": [{"thumbUrl": x, "previewUrl": x} for x in question_pics(q)],
                          "cTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(q["time"] / 1000))})


def m_mistake_collection(p):
    """Keeps a class mistake in the user's own wrong-question book, as ctb.student.add.ext does."""
    q, u = class_mistake(p), find_user(p)
    if not q or not u:
        return {"return": 1}
    if not collected(q, u):
        new_question(q, u["userId"], "student", source=q["collectionId"])
    return {"return": 0}


def m_ctb_student_list(p):
    sid = p.get("studentId", "")
    lst = q_filter([q for q in S["questions"].values() if q["kind"] == "student" and q["userOpenId"] == sid], p)
    return ok({"total": len(lst), "collections": [question_model(q, S["users"].get(sid)) for q in page_of(lst, p)]})


def m_ctb_class_list(p):
    u = find_user(p, "openId", "userId")
    lst = q_filter([q for q in S["questions"].values() if q["kind"] == "class" and p.get("classId") in q["classIds"]], p)
    return ok({"total": len(lst), "data": [{"id": q["id"], "userId": q["userOpenId"], "createTime": question_model(q, u)["createTime"],
                                            "questionModel": question_model(q, u)} for q in page_of(lst, p)]})


def m_ctb_statistics(p):
    cid = p.get("classId", "")
    members = {m["userId"] for m in class_members(cid, "student")}
    lst = [q for q in S["questions"].values() if q["kind"] == "student" and q["userOpenId"] in members
           and (not p.get("subject") or q["subject"] == p["subject"])]
    by_k, by_u = {}, {}
    for q in lst:
        by_k[q["knowledge"] or "other"] = by_k.get(q["knowledge"] or "other", 0) + 1
        by_u[q["userOpenId"]] = by_u.get(q["userOpenId"], 0) + 1
    kn = [{"id": k, "name": (knowledge(k) or {}).get("name", "其他"), "fullPathName": "/".join(x["name"] for x in knowledge_path(k)) or "其他",
           "count": n} for k, n in by_k.items()]
    us = [{"id": k, "name": S["users"][k]["name"], "count": n, "pinyin": S["users"][k]["username"],
           "firstLetter": S["users"][k]["username"][:1].upper()} for k, n in by_u.items()]
    return ok({"knowledge": {"data": kn}, "user": {"data": us}})


def m_ctb_student_add_ext(p):
    u = find_user(p, "openId", "userId")
    src = next((q for q in S["questions"].values() if q["collectionId"] == p.get("collectionId")), None)
    if not src or not u:
        return ok(False)
    new_question(src, u["userId"], "student", source=src["collectionId"])
    return ok(True)


def m_ctb_delete(p, kind):
    key = p.get("collectionId") or p.get("id") or ""
    q = next((q for q in S["questions"].values() if q["kind"] == kind and (q["collectionId"] == key or str(q["id"]) == key)), None)
    if q:
        del S["questions"][q["id"]]
    return ok(bool(q))


def m_ctb_student_update(p):
    q = S["questions"].get(int(p.get("id") or 0)) if str(p.get("id") or "").isdigit() else None
    if q:
        q["understand"] = int(p.get("understand") or 0)
    return ok(bool(q))


def m_ctb_share_before(p):
    ids = json_param(p, "queryInfo").get("collectionIds", [])
    ids = [str(x) for x in ids] if isinstance(ids, list) else str(ids).split(",")
    sid = str(next_id())
    S["ctb_shares"][sid] = {"ids": ids, "role": p.get("role", "")}
    return ok({"collectionArrayId": sid})


def m_ctb_share_get(p):
    share = S["ctb_shares"].get(p.get("collectionArrayId", ""), {"ids": []})
    qs = [q for q in S["questions"].values() if q["collectionId"] in share["ids"]]
    return ok({"data": [{"userId": q["userOpenId"], "id": q["id"], "questionModel": question_model(q, None)} for q in qs]})


def user_tags(u):
    return [t for t in S["ctb_tags"] if not t["owner"] or (u and t["owner"] == u["userId"])]


def m_ctb_tag_list(p):
    return ok([{"id": t["id"], "name": t["name"], "type": "1" if t["owner"] else "0"} for t in user_tags(find_user(p, "openId", "userId"))])


def m_ctb_tag_get(p):
    ids = set((p.get("ids") or "").split(","))
    return ok([{"id": t["id"], "name": t["name"], "type": "1" if t["owner"] else "0"} for t in S["ctb_tags"] if t["id"] in ids])


def m_ctb_tag_add(p):
    u = find_user(p, "openId", "userId")
    if not p.get("name"):
        return fail(1, "标签不能为空")
    tid = str(next_id())
    S["ctb_tags"].append({"id": tid, "name": p["name"], "owner": (u or {}).get("userId", "")})
    return ok(tid)


def m_ctb_tag_delete(p):
    u = find_user(p, "openId", "userId")
    S["ctb_tags"] = [t for t in S["ctb_tags"] if not (t["id"] == p.get("id") and t["owner"] and u and t["owner"] == u["userId"])]
    return ok(True)


def knowledge_path(code):
    path, k = [], knowledge(code)
    while k:
        path.insert(0, k)
        k = knowledge(k["parentCode"]) if k["parentCode"] else None
    return path


def m_knowledge_get(p):
    return ok({"data": [k for k in S["knowledge"] if (not p.get("subject") or k["subject"] == p["subject"])
                        and (not p.get("phase") or k["phase"] == p["phase"])]})


def m_knowledge_parents(p):
    return ok({"data": knowledge_path(p.get("code", ""))})


# ---------------------------------------------------------------- method API: cloud disk (pan.*) and school resources

def disk_bean(e):
    f = S["files"].get(e.get("fileId")) if not e["dir"] else None
    url = file_url(e["fileId"]) if f else ""
    kids = [x for x in S["disk"].values() if x["parentFolder"] == e["fid"]]
    name = e["fileName"]
    return {"fid": e["fid"], "fileName": name, "aliasName": name, "dir": e["dir"], "extension": "" if e["dir"] else name.rsplit(".", 1)[-1],
            "fileLength": len(f["data"]) if f else 0, "length": len(f["data"]) if f else 0,
            "thumbPath": url if ctype_of(name).startswith("image/") else "", "downLoadUrl": url,  # only a picture is its own thumbnail
            "createTime": e["time"] // 1000, "modifyTime": e["time"] // 1000, "parentFolder": e["parentFolder"], "uid": e["uid"],
            "fileCounts": sum(1 for x in kids if not x["dir"]), "dirCounts": sum(1 for x in kids if x["dir"]),
            "fromApp": e.get("fromApp", ""), "isDown": True, "complete": True,
            "fileEntity": {"fileLength": len(f["data"]) if f else 0, "downLoadUrl": url}}


def disk_entry(p, key="fileId"):
    return S["disk"].get(p.get(key) or p.get("fid") or "")


def disk_add(uid, file_id, parent="0", from_app=""):
    f = S["files"][file_id]
    fid = "d" + str(next_id())
    S["disk"][fid] = {"fid": fid, "uid": uid, "fileName": f["name"], "dir": False, "parentFolder": parent, "fileId": file_id,
                      "time": now_ms(), "fromApp": from_app}
    return S["disk"][fid]


def m_pan_children(p):
    u = find_user(p, "openId", "userId")
    parent = p.get("dirId") or p.get("folderId") or "0"
    lst = [e for e in S["disk"].values() if u and e["uid"] == u["userId"] and e["parentFolder"] == parent]
    if p.get("coverDir") == "false":
        lst = [e for e in lst if not e["dir"]]
    return ok({"fileList": [disk_bean(e) for e in page_of(sorted(lst, key=lambda e: (not e["dir"], -e["time"])), p)]})


def m_pan_search(p):
    u = find_user(p, "openId", "userId")
    lst = [e for e in S["disk"].values() if u and e["uid"] == u["userId"] and p.get("name", "") in e["fileName"]]
    return ok({"fileList": [disk_bean(e) for e in page_of(lst, p)]})


def m_pan_download(p):
    e = disk_entry(p)
    return ok(file_url(e["fileId"]) if e and not e["dir"] else "") if e else fail(1, "文件不存在")


def m_pan_detail(p):
    e = disk_entry(p)
    return ok(disk_bean(e)) if e else fail(1, "文件不存在")


def m_pan_delete(p, key):
    e = disk_entry(p, key)
    if e:
        gone = {e["fid"]}
        for x in list(S["disk"].values()):
            if x["parentFolder"] in gone:
                gone.add(x["fid"])
        for k in gone:
            S["disk"].pop(k, None)
    return ok(bool(e))


def m_pan_share(p):
    u, e = find_user(p, "openId", "userId"), disk_entry(p)
    if not e or not u:
        return fail(1, "文件不存在")
    sid = str(next_id())
    targets = []
    for c in (p.get("circleIds") or "").split(","):
        targets += [c] if c in S["users"] else [m["userId"] for m in class_members(c)] if c in S["classes"] else []
    for t in dict.fromkeys(x for x in targets if x != u["userId"]):
        rid = str(next_id())
        S["receives"][rid] = {"receiveId": rid, "shareId": sid, "circleId": t, "shareType": int(p.get("shareType") or 1),
                              "createTime": int(time.time()), "updateTime": int(time.time()), "userId": u["userId"],
                              "fileId": e["fid"], "fileInfo": p.get("fileInfo", ""), "receiver": t}
    return ok(True)


def m_pan_receive_list(p):
    u = find_user(p, "openId", "userId")
    lst = [dict({k: v for k, v in r.items() if k != "receiver"}, fileBaseModel=disk_bean(S["disk"][r["fileId"]]))
           for r in sorted(S["receives"].values(), key=lambda r: -r["createTime"])
           if u and r["receiver"] == u["userId"] and r["fileId"] in S["disk"]]
    return ok({"receiveList": page_of(lst, p)})


def m_pan_receive_delete(p):
    for rid in (p.get("receiveIds") or "").split(","):
        S["receives"].pop(rid, None)
    return ok(True)


def m_pan_share_receivers(p):
    return ok([{"receiveId": r["receiveId"], "shareId": r["shareId"], "circleId": r["circleId"], "shareType": r["shareType"],
                "createTime": r["createTime"], "updateTime": r["updateTime"], "receiverName": S["users"][r["receiver"]]["name"],
                "receiverNamePinyin": S["users"][r["receiver"]]["username"]}
               for r in S["receives"].values() if r["shareId"] == p.get("shareId")])


def m_exam_list(p):
    lst = [x for x in S["exams"] if not p.get("classId") or x["zxClassId"] == p["classId"]]
    return ok({"examModelList": page_of(lst, p)})


# The homework centre's source for the homework assigned through homeworkex (the key HomeWorkListResponse
# gives the report button to).
HW_SOURCE = {"appKey": "cac88703755f5cb1d81623d8f593e9e1", "appName": "畅言作业"}


def m_beike_source_list(p):
    return ok([HW_SOURCE] + [{"appKey": a["appKey"], "appName": a["shortName"]} for a in S["apps"]])


def m_homework_center_list(p):
    """The teacher's assigned homework, one entry per class, newest first."""
    u = find_user(p, "teacherId")
    lst = [{"homeworkId": "%d-%s" % (h["id"], c), "teacherId": h["creator"], "title": h["title"], "subject": subject_name(h["subjectCode"]),
            "createTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(h["createTime"] / 1000)), "deadLine": h["deadLine"] or None,
            "classId": c, "commit": sum(1 for x in S["hw_commits"].values() if x["homeworkId"] == h["id"] and x["classId"] == c and not x["deleted"]),
            "total": len(class_members(c, "student")), "appkey": HW_SOURCE["appKey"], "sourceId": str(h["id"]), "type": str(h["type"])}
           for h in sorted(S["homeworks"].values(), key=lambda h: -h["id"]) if u and h["creator"] == u["userId"] and not h["deleted"]
           and h["isAssign"] == 1 for c in h["classes"] if not p.get("classId") or c == p["classId"]]
    return ok({"total": len(lst), "homeworkInfo": page_of(lst, p, 10)})


def own_resources(p, key):
    """The host's disk files that the app `key` put there (fromApp), newest first, times in seconds as the lists read them."""
    u = find_user(p, "openId", "userId")
    return [dict(disk_bean(e), createTime=e["time"] // 1000, modifyTime=e["time"] // 1000, duration=0, viewCount=0,
                 subject=e.get("subject", ""), grade=e.get("grade", ""))
            for e in sorted(S["disk"].values(), key=lambda e: -e["time"]) if u and e["uid"] == u["userId"] and e.get("fromApp") == key]


def m_resource_list(key, inner):
    """Lesson-prep, micro-lesson and classroom-record resources: the host's own ones, then what the school holds; `name`/`q` search file names,
    `subject`/`grade` keep those of the subject and grade given."""
    def fn(p):
        q = p.get("name") or p.get("q") or ""
        lst = [r for r in own_resources(p, key) + S["resources"].get(key, []) if q in r.get("fileName", "")
               and all(p.get(k) in (None, "", r.get(k)) for k in ("subject", "grade"))]
        return ok({inner: page_of(lst, p), "total": len(lst)})
    return fn


def find_attachment(attach_id):
    for holder in list(S["feeds"].values()) + list(S["comments"].values()):
        for a in holder["attachments"]:
            if str(a["attachId"]) == str(attach_id):
                return a
    return None


def m_preview_get(p):
    """Page images of a document attachment. The stand-in renders no documents: a picture is its own
    single page, anything else reports that no preview can be made (status 2)."""
    a = find_attachment(p.get("attachId"))
    f = S["files"].get(a.get("fileId")) if a else None
    if f and ctype_of(f["name"]).startswith("image"):
        info = {"status": 1, "result": json.dumps({"1": file_url(a["fileId"])})}
    else:
        info = {"status": 2, "result": "{}"}
    return [{"preview_url": json.dumps(info)}]


def m_hw_latest_statistic(p):
    lst = sorted([h for h in S["homeworks"].values() if not h["deleted"] and h["isAssign"] == 1 and p.get("classId") in h["classes"]],
                 key=lambda h: -h["id"])[:10]
    done = lambda h: [c for c in S["hw_commits"].values() if c["homeworkId"] == h["id"] and not c["deleted"] and c["classId"] == p.get("classId")]
    late = lambda h: [c for c in done(h) if h["deadLine"] and time.strftime("%Y-%m-%d %H:%M", time.localtime(c["time"] / 1000)) > h["deadLine"]]
    students = len(class_members(p.get("classId"), "student"))

    def mean(h, key):  # of the submissions that rated it (an unrated one sends 0), 0 when none did
        rated = [c["model"]["feedback"][key] for c in done(h) if (c["model"].get("feedback") or {}).get(key)]
        return round(sum(rated) / len(rated)) if rated else 0
    return centre({"statusCode": 0, "statusMsg": "", "result": [
        {"id": h["id"], "title": h["title"], "deadline": h["deadLine"] or "", "subjectCode": h["subjectCode"], "type": h["type"],
         "commitCount": len(done(h)) - len(late(h)), "delayCommitCount": len(late(h)), "unCommitCount": students - len(done(h)),
         "stuCount": students, "avgAmount": mean(h, "amount"), "avgDifficulty": mean(h, "difficulty"), "avgTimeCost": mean(h, "timeCost")}
        for h in lst]})


def m_beike_category(p):
    u = find_user(p, "openId", "userId")
    classes = user_classes(u) or list(S["classes"].values())
    if p.get("key") == "grade":
        grades = []
        for c in classes:
            if c["phase"] not in [g["code"] for g in grades]:
                grades.append({"code": c["phase"], "name": c.get("grade", "")})
        return ok(grades)
    codes = {s for c in classes for s in c.get("subjects", [])}
    return ok([{"code": s["code"], "name": s["name"]} for s in S["subjects"] if s["code"] in codes])


def m_ktsl_class_list(p):
    return ok({"classList": [{"class": c["className"], "classId": c["classId"]} for c in user_classes(find_user(p, "openId", "userId"))]})


def m_resource_delete(key, id_key, id_param):
    """Deletes a resource; a recording only for a user of its class."""
    def fn(p):
        before = len(S["resources"].get(key, []))
        mine = {c["classId"] for c in user_classes(find_user(p, "openId", "userId"))}
        S["resources"][key] = [r for r in S["resources"].get(key, []) if str(r.get(id_key)) != p.get(id_param)
                               or ("classId" in r and r["classId"] not in mine)]
        return ok(len(S["resources"][key]) < before)
    return fn


def m_ktsl_course_list(p):
    """Recordings of the class asked for (classId or className), whose course name holds courseName."""
    lst = [r for r in own_resources(p, "ktsl") + S["resources"].get("ktsl", [])
           if p.get("classId", r.get("classId")) == r.get("classId") and p.get("className", r.get("className")) == r.get("className")
           and p.get("courseName", "") in r.get("courseName", r.get("fileName", ""))]
    return ok({"courseList": page_of(lst, p), "total": len(lst)})


def m_resource_get(key, id_key, id_param):
    def fn(p):
        r = next((r for r in own_resources(p, key) + S["resources"].get(key, []) if str(r.get(id_key)) == p.get(id_param)), None)
        return ok(r) if r else fail(1, "资源不存在")
    return fn


def m_ktsl_incidents(p):
    r = next((r for r in S["resources"].get("ktsl", []) if str(r.get("courseId")) == p.get("courseId")), None)
    return ok({"incidentList": (r or {}).get("incidentList", []), "attachmentList": (r or {}).get("attachmentList", [])})


def m_statistic_list(p):
    """Use of the app by the class's students, as the stand-in sees it: minutes in which each made a
    request (S["activity"]), for yesterday, the last 7 and the last 30 days. Other apps (appType 1) are unknown here."""
    students = class_members(p.get("classId", ""), "student")
    today = int(time.time() // 86400)

    def used(uid, first_day, last_day):
        if p.get("appType") == "1":
            return 0
        return sum(60000 for m in S["activity"].get(uid, ()) if first_day <= m // 1440 <= last_day)
    rank = lambda a, z: sorted([dict(user_model(s), durTime=used(s["userId"], a, z)) for s in students
                                if used(s["userId"], a, z)], key=lambda x: -x["durTime"])
    week = rank(today - 6, today)
    return {"totalUsed": len(week), "averageTime": sum(x["durTime"] for x in week) // len(week) if week else 0,
            "unUsedList": [dict(user_model(s), durTime=0) for s in students if s["userId"] not in [x["userId"] for x in week]],
            "rankListYes": rank(today - 1, today - 1), "rankListWeek": week, "rankListMonth": rank(today - 29, today)}


def m_statistic_mistake(p):
    """The class's wrong-question book: who collected most, who shared most to the class, and counts per subject."""
    students = class_members(p.get("classId", ""), "student")
    own = lambda uid: sum(1 for q in S["questions"].values() if q["kind"] == "student" and q["userOpenId"] == uid)
    shared = lambda uid: sum(1 for q in S["questions"].values() if q["kind"] == "class" and q["userOpenId"] == uid)

    def ranking(count):
        rows = sorted([(count(s["userId"]), s) for s in students if count(s["userId"])], key=lambda t: -t[0])
        return [{"userName": s["name"], "avatar": user_url(s["userId"]), "mistakeCount": n, "rank": i + 1} for i, (n, s) in enumerate(rows)]
    ids = {s["userId"] for s in students}
    per_subject = {}
    for q in S["questions"].values():
        if q["kind"] == "student" and q["userOpenId"] in ids:
            per_subject[q["subject"]] = per_subject.get(q["subject"], 0) + 1
    return {"shareRanking": ranking(shared), "uploadRanking": ranking(own),
            "classMistakeCount": [{"subjectName": subject_name(k), "mistakeCount": n} for k, n in per_subject.items()]}


# ---------------------------------------------------------------- method table

METHODS = {
    # account, app, classes
    "jx.user.login": m_user_login,
    "jx.app.upgrade": m_app_upgrade,
    "jx.splash.get": m_splash_get,
    "jx.securitycode.send": m_securitycode_send,
    "jx.securitycode.valid": m_securitycode_valid,
    "jx.user.list": m_user_list,
    "jx.user.pwd.reset": m_user_pwd_reset,
    "jx.mobile.bind.code": m_mobile_bind_code,
    "jx.mobile.bind": m_mobile_bind,
    "jx.user.info.update": m_user_info_update,
    "jx.user.update": m_user_update,
    "jx.add.feedback": m_add_feedback,
    "jx.background.errorlog.upload": m_errorlog_upload,
    "jx.app.list": m_app_list,
    "jx.class.list": m_class_list,
    "jx.app.source.list": m_app_source_list,
    "jx.banner.get": m_banner,
    "store.user.mobile.app.list": m_store_app_list,
    "store.user.mobile.platform.app.list": m_store_platform_app_list,
    "store.user.mobile.app.add": m_store_app_add,
    "store.user.mobile.app.delete": m_store_app_delete,
    "store.app.info": m_store_app_info,
    "jx.connector.list": m_connector_list,
    "jx.class.student.list": m_class_student_list,
    "jx.appraise.item.list": m_appraise_item_list,
    "jx.appraise.item.add": m_appraise_item_add,
    "jx.appraise.item.delete": m_appraise_item_delete,
    "jx.appraise.add": m_appraise_add,
    "jx.user.subject.list": m_user_subject_list,
    "jx.user.subject.add": m_user_subject_add,
    "jx.subject.list": m_subject_list,
    "core.school.subject.list": m_school_subject_list,
    "core.class.org.teaching.list": m_class_org_teaching,
    "jx.blacklist.check": m_blacklist_check,
    "jx.blacklist.get": m_blacklist_get,
    "jx.blacklist.update.batch": m_blacklist_update,
    "jx.circle.auth.list": m_circle_auth_list,
    "jx.circle.auth": m_circle_auth,
    "jx.class.authority.list": m_class_authority_list,
    "jx.classes.authority.list": m_classes_authority_list,
    "jx.class.authority.update": m_class_authority_update,
    # class circle
    "jx.upload.beforeinfo": m_upload_beforeinfo,
    "jx.growth.add": m_growth_add,
    "jx.feed.add.ex": m_feed_add_ex,
    "jx.attach.reupload": m_attach_reupload,
    "jx.feed.list.temp": m_feed_list,
    "jx.feed.get": m_feed_get,
    "jx.feed.detail.get": m_feed_detail,
    "jx.feed.operate": m_feed_operate,
    "jx.feed.growth.operate": m_feed_growth_operate,
    "jx.feed.delete": m_feed_delete,
    "jx.asynchronization.feed.comment": m_feed_comment,
    "jx.comment.list": m_comment_list,
    "jx.comment.delete": m_comment_delete,
    "jx.feed.published.list": m_feed_published,
    "jx.feed.collected.list": m_feed_collected,
    "jx.label.list": m_label_list,
    "jx.label.extend.list": m_label_extend_list,
    "jx.label.add": m_label_add,
    "jx.label.delete": m_label_delete,
    "jx.notice.sms.send": m_notice_sms_send,
    "jx.photowall.list": m_photowall_list,
    "jx.photowall.detail": m_photowall_detail,
    "jx.photowall.statistics": m_photowall_statistics,
    # notifications
    "jx.noti.unread.count": m_noti_unread_count,
    "jx.unread.count": m_unread_count,
    "jx.noti.update": m_noti_update,
    "jx.noti.delete": m_noti_delete,
    "jx.user.comment.list": m_user_comment_list,
    "jx.user.praise.list": m_user_praise_list,
    "jx.user.praise.comment": m_user_praise_comment,
    "jx.message.list": m_message_list,
    "jx.message.new.set": m_message_new_set,
    "jx.user.remind.list": m_user_remind_list,
    "jx.user.appraise.list": m_user_appraise_list,
    "jx.user.test.list": m_user_test_list,
    "jx.paper.info.get": m_paper_info,
    "jx.paper.analysis": m_paper_analysis,
    "homeworkex.appraise.history": m_hw_appraise_history,
    # growth archive
    "jx.growth.list": m_growth_list,
    "jx.file.initiate": m_file_initiate,
    "jx.parent.alter": m_parent_alter,
    "jx.student.score.get": m_student_score,
    "jx.appraise.list": m_appraise_list,
    "jx.remark.list": m_remark_list,
    "jx.add.remark": m_add_remark,
    # class albums
    "jx.album.list": m_album_list,
    "jx.album.add": m_album_add,
    "jx.album.update": m_album_update,
    "jx.album.delete": m_album_delete,
    "jx.album.file.list": m_album_file_list,
    "jx.album.file.add": m_album_file_add,
    "jx.album.pic.delete": m_album_pic_delete,
    # homework
    "homeworkex.assign": m_hw_assign,
    "homeworkex.assign.update": m_hw_assign,
    "homeworkex.assign.delete": m_hw_assign_delete,
    "homeworkex.information": m_hw_information,
    "homeworkex.list": m_hw_list_teacher,
    "homeworkex.list.student": m_hw_list_student,
    "homeworkex.uncommited.list": m_hw_uncommited,
    "homeworkex.commit": m_hw_commit,
    "homeworkex.delete": m_hw_commit_delete,
    "homeworkex.commited.list": m_hw_commited_list,
    "homeworkex.commitstate": m_hw_commitstate,
    "homeworkex.appraise": m_hw_appraise,
    "homeworkex.appraise.get": m_hw_appraise_get,
    "homeworkex.questions.get.section": m_hw_lib_questions,
    "homeworkex.errorrate.detail": m_hw_errorrate_detail,
    "ersp.question.exercise.get": m_bank_question_get,
    "homeworkex.commit.get": m_hw_commit_get,
    "homeworkex.assignmentstate.get": m_hw_assignment_state,
    "homeworkex.assignstate.update": m_hw_assignstate_update,
    "homeworkex.substitutestate.get": m_hw_substitute_get,
    "homeworkex.substitutestate.set": m_hw_substitute_set,
    "homeworkex.substitutestate.subject.list": m_hw_substitute_subjects,
    "homeworkex.substitutestate.student.list": m_hw_substitute_students,
    "homeworkex.substitutestate.student.set": m_hw_substitute_students_set,
    "homeworkex.evaluate.verify": m_evaluate_verify,
    "jx.extend.feed.list": m_hw_extend_feed_list,
    # wrong-question book
    "ctb.student.add": m_ctb_student_add,
    "ctb.class.collection.add": m_ctb_class_add,
    "ctb.student.list.class": m_ctb_student_list,
    "ctb.class.all.collection.list": m_ctb_class_list,
    "ctb.statistics.class.question": m_ctb_statistics,
    "ctb.student.add.ext": m_ctb_student_add_ext,
    "ctb.class.collection.delete": lambda p: m_ctb_delete(p, "class"),
    "ctb.student.delete": lambda p: m_ctb_delete(p, "student"),
    "ctb.student.update": m_ctb_student_update,
    "ctb.share.before": m_ctb_share_before,
    "ctb.share.get": m_ctb_share_get,
    "ctb.tag.list": m_ctb_tag_list,
    "ctb.tag.get": m_ctb_tag_get,
    "ctb.tag.add": m_ctb_tag_add,
    "ctb.tag.delete": m_ctb_tag_delete,
    "ersp.question.knowledge.get": m_knowledge_get,
    "ersp.question.knowledge.parent.list": m_knowledge_parents,
    # cloud disk and school resources
    "pan.children.directly": m_pan_children,
    "pan.res.file.list": m_pan_children,
    "pan.children.search": m_pan_search,
    "pan.file.download.get": m_pan_download,
    "pan.file.preview.get": m_pan_download,
    "pan.file.detail": m_pan_detail,
    "pan.file.delete": lambda p: m_pan_delete(p, "fileId"),
    "pan.dir.delete": lambda p: m_pan_delete(p, "dirId"),
    "pan.file.share": m_pan_share,
    "pan.file.receive.list": m_pan_receive_list,
    "pan.file.receive.delete": m_pan_receive_delete,
    "pan.share.receiver.list": m_pan_share_receivers,
    "exam.list": m_exam_list,
    "beike.source.list": m_beike_source_list,
    "homework.center.list": m_homework_center_list,
    "beike.file.list": m_resource_list("beike", "fileList"),
    "beike.user.category.list": m_beike_category,
    "beike.book.list": m_resource_list("books", "books"),
    "beike.type.list": lambda p: ok(S["resources"].get("beike_types", [])),
    "weike.type.list": lambda p: ok(S["resources"].get("weike_types", [])),
    "weike.file.get": m_resource_get("weike", "fid", "weikeId"),
    "ktsl.class.list": m_ktsl_class_list,
    "ktsl.course.delete": m_resource_delete("ktsl", "courseId", "courseId"),
    "ktsl.incident.info": m_ktsl_incidents,
    "jx.preview.get": m_preview_get,
    "homeworkex.latest.statistic": m_hw_latest_statistic,
    "jx.statistic.list": m_statistic_list,
    "jx.statistic.mistake": m_statistic_mistake,
    "jx.mistake.get": m_mistake_get,
    "jx.mistake.collection": m_mistake_collection,
    "weike.file.list": m_resource_list("weike", "weikeList"),
    "ktsl.course.list": m_ktsl_course_list,
    # upload tickets
    "homeworkex.upload.before": m_upload_before,
    "pan.file.resource.prepare": m_resource_prepare,
    "pan.file.upload.complete": m_upload_complete,
}
METHOD_UPLOADS = {m_user_update, m_errorlog_upload}


# ---------------------------------------------------------------- SVC host (*.do), pages

def svc_parent_group_status(p):
    """May parents create chat groups: the setting of the user's (or the child's) first class, 0 = allowed."""
    classes = user_classes(S["users"].get(p.get("userId", "")))
    return ok({"open": S["parent_groups"].get(classes[0]["classId"], 0) if classes else 0})


def svc_change_parent_group_status(p):
    for c in user_classes(S["users"].get(p.get("userId", ""))):
        S["parent_groups"][c["classId"]] = 0 if p.get("status") == "1" else 1  # status 1 opens it, stored as open 0
    return ok()


def svc_check_area(p):
    u = next((x for x in S["users"].values() if x["username"] == p.get("loginName")), None)
    return {"code": 1 if u and u["role"] == "teacher" else 0, "message": ""}


def svc_send_message(p):
    try:
        info = json.loads(p.get("info") or "{}")
    except ValueError:
        return fail(1, "bad info")
    S.setdefault("sms", []).append(dict(info, time=now_ms()))
    return {"code": 0, "data": "succeed"}


def svc_yun_info(p):
    """The disk dashboard: the host's disk files by kind and the space they use."""
    u = S["users"].get(S["sessions"].get(p.get("tgt", ""), ""))
    files = [e for e in S["disk"].values() if u and e["uid"] == u["userId"] and not e["dir"]]
    used = sum(len(S["files"][e["fileId"]]["data"]) for e in files if e["fileId"] in S["files"])
    limit = 1 << 30
    empty = lambda key: {"total": len(own_resources(p, key)) + len(S["resources"].get(key, [])),
                         "fileList": [{"title": r["fileName"], "createTime": r["createTime"]} for r in own_resources(p, key)[:3]]}
    return ok({"beike": empty("beike"), "weike": empty("weike"), "ktsl": empty("ktsl"), "zy": {"total": 0, "fileList": []},
               "exam": {"total": len(S["exams"]), "fileList": []},
               "other": {"total": len(files), "fileList": [{"title": e["fileName"], "createTime": e["time"] // 1000}
                                                             for e in sorted(files, key=lambda e: -e["time"])[:3]]},
               "capacity": {"used": used, "limit": limit, "usedString": "%.1fKB" % (used / 1024.0), "limitString": "1GB",
                            "usedRatio": round(used * 100.0 / limit, 2)}, "totalRes": len(files)})


def svc_exam_get(p):
    return ok({"url": page_url("exam?examId=%s&classId=%s" % (p.get("examId", ""), p.get("zxClassId", "")))})


def svc_homework_center_url(p):
    return ok(page_url("homework?homeworkId=" + p.get("homeworkId", "")))


SVC = {
    "pan/getYunInfoByScene.do": svc_yun_info,
    "pan/examGet.do": svc_exam_get,
    "pan/homeworkCenterUrlGet.do": svc_homework_center_url,
    "group/getParentCreateGroupStatus.do": svc_parent_group_status,
    "group/getTeacherGroupSetupStatus.do": svc_parent_group_status,
    "group/changeParentGroupStatus.do": svc_change_parent_group_status,
    "notice/checkArea.do": svc_check_area,
    "notice/sendMessage.do": svc_send_message,
}


# ---------------------------------------------------------------- learning server (LX: lexueserver / cloudlexueserver)

def lx_security(p):
    u = next((x for x in S["users"].values() if x["username"] == p.get("username")), None)
    if not u or u["password"] != p.get("password"):
        return fail(1001, "用户名或密码错误")
    token = uuid.uuid4().hex
    S["sessions"][token] = u["userId"]
    return {"accessToken": token, "appId": "clover", "openId": u["userId"]}


def contact_node(u):
    return {"id": u["userId"], "text": u["name"], "type": "user", "leaf": True, "checked": False, "pinyin": u["username"],
            "attributes": {"openId": u["userId"], "openUserId": u["userId"]}, "children": []}


def group_node(gid, name, kids):
    return {"id": gid, "text": name, "type": "group", "leaf": False, "checked": False, "attributes": {}, "children": kids}


def lx_department(p):
    teachers = [contact_node(u) for u in S["users"].values() if u["role"] == "teacher" and u.get("schoolId", S["school"]["id"])]
    return [group_node(S["school"]["id"], S["school"]["name"], [group_node("teachers", "教师", teachers)])]


def lx_addresslist(p):
    return [group_node(c["classId"], c["className"], [contact_node(m) for m in class_members(c["classId"])])
            for c in S["classes"].values()]


def lx_avatar(p):
    return lexin_avatar(p, "GET", p.get("userId", ""))


LX = {
    "pad/login/security.do": lx_security,
    "common/getDepartmentAndTeacher.do": lx_department,
    "common/getAddresslist.do": lx_addresslist,
    "open/userAvatar.do": lx_avatar,
}


def exam_page(p):
    """An exam's report: each mark the class's students got in it."""
    x = next((x for x in S["exams"] if x["examId"] == p.get("examId")), {})
    rows = "".join("<tr><td>%s</td><td>%s</td></tr>" % (m["name"], x.get("scores", {})[m["userId"]])
                   for m in class_members(p.get("classId", ""), "student") if m["userId"] in x.get("scores", {}))
    return ("<html><head><meta charset='utf-8'><title>%s</title></head><body><h3>%s %s</h3><table>%s</table></body></html>"
            % (x.get("examName", ""), x.get("examName", ""), S["classes"].get(p.get("classId"), {}).get("className", ""), rows),
            "text/html; charset=utf-8")


def page(name, p):
    """The stand-in's own web pages (H5 apps, banners, help, shares): the page's name over the school's
    latest posts, from the store."""
    if name == "exam":
        return exam_page(p)
    items = "".join("<li>%s</li>" % (f["content"] or "")
                    for f in sorted(S["feeds"].values(), key=lambda f: -f["id"])[:20] if not f["deleted"] and f["kind"] == "feed")
    return ("<html><head><meta charset='utf-8'><title>%s</title></head><body><h3>%s</h3><ul>%s</ul></body></html>"
            % (name.split("&")[0], S["school"]["name"], items), "text/html; charset=utf-8")


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *a):
        print("%s %s" % (self.command, self.path[:200]), flush=True)

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def params(self):
        # A request line with raw UTF-8 (URLs the app builds without encoding) arrives as Latin-1 text.
        url = urlsplit(self.path.encode("iso-8859-1", "replace").decode("utf-8", "replace"))
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files = {}
        n = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(n) if n else b""
        ctype = self.headers.get("Content-Type") or ""
        if body and ctype.startswith("multipart/form-data"):
            msg = email.message_from_bytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body, policy=email.policy.HTTP)
            for part in msg.iter_parts():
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
        self.send_header("Access-Control-Allow-Origin", "*")  # the app's report pages ask from file:// pages
        self.end_headers()
        # A file over 1 MB goes out 64 KB every 50 ms (1.3 MB/s), as over a network, so its download shows progress and can be cancelled.
        try:
            for i in range(0, len(data), 1 << 16):
                self.wfile.write(data[i:i + (1 << 16)])
                time.sleep(0.05 if len(data) > 1 << 20 else 0)
        except (BrokenPipeError, ConnectionResetError):
            pass  # the app cancelled the download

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
        if isinstance(r, tuple) and isinstance(r[1], int):
            return self.reply(r[0], r[1])
        if isinstance(r, tuple):
            return self.reply(r[0], 200, r[1])
        self.reply(r)


def route(verb, path, p, files):
    if path.endswith("/api"):
        fn = METHODS.get(p.get("method", ""))
        u = find_user(p)
        if u:
            S["activity"].setdefault(u["userId"], set()).add(int(time.time() // 60))
        return None if not fn else fn(p, files) if fn in METHOD_UPLOADS else fn(p)
    m = re.match(r"^/(?:[^/]+/)?services/lexin/(.*)$", path)
    if m:
        rest = m.group(1).rstrip("/")
        for pat, v, fn in LEXIN:
            mm = re.fullmatch(pat, rest)
            if mm and (v is None or v == verb):
                args = [x for x in mm.groups()]
                if args and fn not in LEXIN_NO_HOST and args[0] not in S["users"]:
                    return fail(404, "用户不存在")
                return fn(p, verb, *args, files) if fn in LEXIN_UPLOADS else fn(p, verb, *args)
        return None
    m = re.match(r"^/sso/v1/tickets/(.+)$", path)
    if m:
        if m.group(1) not in S["sessions"]:
            return ("unknown TGT", 404)
        st = "ST-" + uuid.uuid4().hex[:16]
        S["sessions"][st] = S["sessions"][m.group(1)]
        return (st, "text/plain; charset=utf-8")
    m = re.match(r"^/service/(.+\.do)$", path)
    if m and m.group(1) in SVC:
        return SVC[m.group(1)](p)
    m = re.match(r"^/(?:cloud)?lexueserver/(.+)$", path)
    if m and m.group(1) in LX:
        return LX[m.group(1)](p)
    if path == "/upload":
        return upload(p, files)
    if path.startswith("/files/"):
        return download(path)
    m = re.match(r"^/page/([^/]+)$", path) or re.match(r"^/ejx/htmls/(?:.*/)?([^/]+)\.html$", path) \
        or re.match(r"^/(?:ktsl/)?course/(shareDetail)$", path) or re.match(r"^/((?:teacher|student)-errorbook)/extlinkIndex$", path)
    if m:
        return page(m.group(1), p)
    return None


# ---------------------------------------------------------------- chat server work (over prosody)

class ChatSession(threading.Thread):
    """One XMPP client session of the stand-in in prosody (SASL PLAIN, resource "backend"). The "group"
    account receives the messages sent to a group and hands each on to the group's other members, as
    the real chat server does; the system account (10) sends the system messages the app reads."""

    def __init__(self, user, on_message=None):
        threading.Thread.__init__(self, daemon=True)
        self.user, self.on_message, self.sock, self.ready, self.lock = user, on_message, None, threading.Event(), threading.Lock()

    def send(self, xml):
        """Sends a stanza once logged in; with the chat server away it is dropped, as the app's own sends fail then."""
        if self.ready.wait(10):
            with self.lock:
                try:
                    self.sock.sendall(xml.encode("utf-8"))
                except OSError:
                    pass

    def open_stream(self):
        self.sock.sendall(("<?xml version='1.0'?><stream:stream to='%s' xmlns='jabber:client' "
                           "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>" % XMPP_DOMAINS[0]).encode())
        self.parser, self.depth = ET.XMLPullParser(("start", "end")), 0

    def stanzas(self):
        while True:
            for ev, el in self.parser.read_events():
                self.depth += 1 if ev == "start" else -1
                if ev == "end" and self.depth == 1:
                    yield el
            data = self.sock.recv(65536)
            if not data:
                return
            self.parser.feed(data)

    def run(self):
        import socket, base64
        while True:
            try:
                self.sock, authed = socket.create_connection(("127.0.0.1", 5222)), False
                self.open_stream()
                for el in self.stanzas():
                    tag = el.tag.split("}")[-1]
                    if tag == "features" and not authed:
                        plain = base64.b64encode(("\x00%s\x00123456" % self.user).encode()).decode()
                        self.sock.sendall(("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>%s</auth>" % plain).encode())
                    elif tag == "failure":
                        raise OSError("chat login of %s refused" % self.user)
                    elif tag == "success":
                        authed = True
                        self.open_stream()
                    elif tag == "features":
                        self.sock.sendall(b"<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                                          b"<resource>backend</resource></bind></iq>")
                    elif tag == "iq" and el.get("id") == "bind":
                        self.sock.sendall(b"<presence/>" if self.on_message else b" ")
                        self.ready.set()
                    elif tag == "message" and self.on_message:
                        with LOCK:
                            self.on_message(self, el)
            except OSError:
                pass
            self.ready.clear()
            time.sleep(1)


def chat_ext(el, name):
    return next((c.tag[1:].split("}")[0] for c in el if c.tag.endswith("}" + name)), "")


def hand_on_group_message(session, el):
    """A message to the group account: a receipt back to the sender, and the message to every other
    member of the group its body names ([$#groupId[#$#]name#$]true; a class's groupId is classId:1)."""
    body, sender, uid = el.findtext("{jabber:client}body"), el.get("from", ""), el.get("from", "").split("@")[0]
    m = re.search(r"\[\$#([^:\[]+):\d+\[#\$#\]", body or "")
    if not m:
        return
    cb = chat_ext(el, "cb")
    session.send("<message to='%s' type='chat'><cb xmlns='%s'/></message>" % (xml_escape(sender), xml_escape(cb)))
    gid = m.group(1)
    members = [u["userId"] for u in class_members(gid)] if gid in S["classes"] else S["groups"].get(gid, {}).get("members", [])
    for member in members:
        if member != uid:
            session.send("<message to='%s@%s' type='chat'><body>%s</body><cb xmlns='%s'/><ff xmlns='c2g'/></message>"
                         % (member, XMPP_DOMAINS[0], xml_escape(body), xml_escape(cb)))


def push_sys(to_uid, sys_type, msg, name, **extras):
    """A system message from the system account, as the app's MessageListener reads it."""
    if CHAT.get("system"):
        body = json.dumps({"sys": 1, "sysType": sys_type, "msg": msg, "name": name, "extras": extras}, ensure_ascii=False)
        CHAT["system"].send("<message to='%s@%s' type='chat'><body>%s</body><cb xmlns='%s'/></message>"
                            % (to_uid, XMPP_DOMAINS[0], xml_escape(body), uuid.uuid4()))


CHAT = {}


def main():
    global ARGS
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=80)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(__file__), "school.json"))
    ap.add_argument("--prosody-config", default=None)
    ARGS = ap.parse_args()
    load_seed(ARGS.seed)
    if ARGS.prosody_config:
        CHAT.update(group=ChatSession("group", hand_on_group_message), system=ChatSession("10"))
        for session in CHAT.values():
            session.start()
    srv = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("backend stand-in on 127.0.0.1:%d" % ARGS.port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
