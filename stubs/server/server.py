# Stand-in for the rider app's real back end, which can't be had: own code written from the app's
# callers (RiderService, CommonService.uploadFile). Every app call is POST /api/<path> answered with
# the HttpResult wrapper {"code","message","data"}; state lives in memory, fresh from seed.json on
# each start. Start: python3 stubs/server/server.py [--port N]  (port also from RIDER_PORT, default 8001)
import argparse
import hashlib
import json
import math
import mimetypes
import os
import random
import re
import secrets
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    SEED = json.load(f)
UPLOADS = tempfile.mkdtemp(prefix="rider-uploads-")
LOCK = threading.Lock()
WAITING, RECEIVED, ARRIVED, FINISHED, RIDER_CANCELLED = 0, 10, 20, 30, 110
STATE_NAMES = {WAITING: "待接单", RECEIVED: "已接单", ARRIVED: "已到达", FINISHED: "已完成", RIDER_CANCELLED: "已取消"}
PROFILE = ["aliUserId", "createTime", "gender", "headImage", "idCardImg1", "idCardImg2", "idCardNumber",
           "isAutoReceipt", "nickName", "outAlipayName", "outAlipayNumber", "phoneNumber", "realName",
           "serviceAreaCity", "serviceAreaCodes", "serviceAreaDist", "serviceAreaProv", "wxOpenId", "wxUnionId"]
WEIGH = SEED["weighPriceRule"]
RULES = {r["recoveryId"]: r for r in SEED["recoveryRules"]}


class Fail(Exception):
    def __init__(self, message, code=400):
        super().__init__(message)
        self.code = code


def stamp(t=None):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() if t is None else t))


def new_rider(**fields):
    r = {k: "" for k in PROFILE}
    r.update(isAutoReceipt=False, createTime=stamp(), id="rd" + secrets.token_hex(4), password="",
             balance=0.0, lat=None, lng=None, registrationId="", faceImgUrl="", performance=[],
             withdrawals=[], cancelled=[])
    r.update(fields)
    return r


RIDERS = {r["id"]: new_rider(**r) for r in SEED["riders"]}
TOKENS = {}  # token -> rider id
SMS = {}  # phone -> last code sent


def seed_order(s):
    o = dict(accountHeadImage="", accountId=s["accountId"], accountNickname=s["accountNickname"],
             addrProvName="广东省", addrCityName="深圳市", addrDistName="南山区", addrDistCode="440305",
             addrContactName=s["contactName"], addrPhoneNumber=s["phone"], addrDetailArea=s["detail"],
             addrLatitude=s["lat"], addrLongitude=s["lng"], addressId="ad" + s["id"][2:],
             complainRecordList=[], complainTime="", createTime=stamp(time.time() - 60 * s["minutesAgo"]),
             freeCouponId="", freeCouponPrice=0.0, id=s["id"], invoiceRecordId="", payThirdNumber="",
             payTime="", payType=0, tradeNumber=s["tradeNumber"], cancleTime="", commentTime="",
             weighPriceRuleDto={"firstWeight": WEIGH["FirstWeight"], "firstWeightPrice": WEIGH["FirstWeightPrice"],
                                "continueWeight": WEIGH["ContinueWeight"],
                                "continueWeightPrice": WEIGH["ContinueWeightPrice"]},
             _comment=s.get("comment"))
    o["recoveryInfoList"], o["totalGivePoint"] = recovery_list(o["id"], s["items"])
    return reset_order(o)


def reset_order(o):
    """Back to a waiting order with no rider and no weighing."""
    o.update(riderId="", riderName="", riderPhoneNumber="", riderHeadImage="", receiptTime="", arriveTime="",
             calculateTime="", recoveryTime="", riderCancelTime="", imageList=[], totalWeigh=0.0,
             firstWeighPrice=0.0, continueWeighPrice=0.0, totalPrice=0.0, oldTotalPrice=0.0)
    return set_state(o, WAITING)


def set_state(o, state):
    o.update(tradeStateInt=state, tradeStateName=STATE_NAMES[state], updateTime=stamp())
    return o


def recovery_list(order_id, pairs):
    """[(recoveryId, count)] -> (OrderInfo.RecoveryInfo list, total points)."""
    items = []
    for rid, count in pairs:
        if rid not in RULES:
            raise Fail("未知的回收品类：%s" % rid)
        try:
            n = int(round(float(count)))
        except (TypeError, ValueError):
            raise Fail("回收数量格式错误")
        if n < 0:
            raise Fail("回收数量不能为负")
        rule = RULES[rid]
        items.append(dict(id="%s-%s" % (order_id, rid), recoveryCount=n, recoveryName=rule["recoveryName"],
                          recoveryPoint=rule["recoveryPoint"], recoveryUnit=rule["recoveryUnit"],
                          totalPoint=n * rule["recoveryPoint"], tradeMainId=order_id))
    return items, sum(i["totalPoint"] for i in items)


ORDERS = {o["id"]: o for o in map(seed_order, SEED["orders"])}


def public(o):
    return {k: v for k, v in o.items() if not k.startswith("_")}


def distance_m(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return int(round(2 * 6371000 * math.asin(math.sqrt(a))))


def page(items, b):
    index, size = max(1, int(b.get("pageIndex") or 1)), max(1, int(b.get("pageSize") or 10))
    return items[(index - 1) * size:index * size]


def user_info(r, token=""):
    perf = r["performance"]  # newest first
    month = time.strftime("%Y-%m")
    scores = [o["_comment"][0] for o in finished_orders(r) if o["_comment"]]
    info = {k: r[k] for k in PROFILE}
    info.update(balanceMoney=round(r["balance"], 2), commentAvg=int(round(sum(scores) / len(scores))) if scores else 0,
                firstTradeTime=perf[-1]["createTime"] if perf else "", lastTradeTime=perf[0]["createTime"] if perf else "",
                hadPassword=bool(r["password"]), riderState=1 if r["idCardNumber"] else 0, token=token,
                tradeMonthMoney=round(sum(p["money"] for p in perf if p["createTime"].startswith(month)), 2),
                tradeTotalCount=len(perf), tradeTotalMoney=round(sum(p["money"] for p in perf), 2))
    return info


def finished_orders(r):
    return [o for o in ORDERS.values() if o["riderId"] == r["id"] and o["tradeStateInt"] == FINISHED]


def current_order(r):
    return next((o for o in ORDERS.values() if o["riderId"] == r["id"] and o["tradeStateInt"] in (RECEIVED, ARRIVED)), None)


def own_order(r, b, state):
    o = ORDERS.get(b.get("id") or b.get("orderId") or "")
    if o is None or o["riderId"] != r["id"]:
        raise Fail("订单不存在")
    if o["tradeStateInt"] != state:
        raise Fail("订单状态不正确：%s" % o["tradeStateName"])
    return o


def issue_token(r):
    token = secrets.token_hex(16)
    TOKENS[token] = r["id"]
    return token


def by_phone(phone):
    return next((r for r in RIDERS.values() if r["phoneNumber"] == phone), None)


def check_code(phone, code):
    if not code or SMS.get(phone) != str(code):
        raise Fail("验证码错误")
    del SMS[phone]


def need(b, *keys):
    for k in keys:
        if b.get(k) in (None, ""):
            raise Fail("缺少参数：%s" % k)
    return [b[k] for k in keys]


def derived(prefix, code):
    return hashlib.sha1((prefix + ":" + str(code)).encode()).hexdigest()


# ---------------- account ----------------

def send_sms(r, b, token):
    phone, = need(b, "phoneNumber")
    if not re.fullmatch(r"1\d{10}", phone):
        raise Fail("手机号格式不正确")
    SMS[phone] = "%06d" % random.randint(0, 999999)
    print("sms code for %s: %s" % (phone, SMS[phone]), flush=True)
    return True


def regist(r, b, token):
    phone, code, password = need(b, "phoneNumber", "smsCode", "password")
    if by_phone(phone):
        raise Fail("该手机号已注册")
    if len(password) < 6:
        raise Fail("密码至少 6 位")
    check_code(phone, code)
    r = new_rider(phoneNumber=phone, password=password, nickName="骑手" + phone[-4:])
    RIDERS[r["id"]] = r
    return True


def login(r, b, token):
    """Password login; with smsCode instead, a code login that registers the phone if isRegistNow."""
    phone, = need(b, "phoneNumber")
    r = by_phone(phone)
    if b.get("smsCode"):
        check_code(phone, b["smsCode"])
        if r is None:
            if not b.get("isRegistNow"):
                raise Fail("该手机号未注册")
            r = new_rider(phoneNumber=phone, nickName="骑手" + phone[-4:])
            RIDERS[r["id"]] = r
    elif r is None or not r["password"] or r["password"] != b.get("password", b.get("passwords")):
        raise Fail("手机号或密码错误")
    return user_info(r, issue_token(r))


def first_set_password(r, b, token):
    pwd, again = need(b, "newPassword", "newRePassword")
    if pwd != again:
        raise Fail("两次输入的密码不一致")
    if len(pwd) < 6:
        raise Fail("密码至少 6 位")
    r["password"] = pwd
    return True


def change_password(r, b, token):
    old, _, _ = need(b, "oldPassword", "newPassword", "newRePassword")
    if old != r["password"]:
        raise Fail("原密码错误")
    return first_set_password(r, b, token)


def change_phone(r, b, token):
    old, old_code, new, new_code = need(b, "oldPhoneNumber", "oldCode", "newPhoneNumber", "newCode")
    if old != r["phoneNumber"]:
        raise Fail("原手机号不正确")
    if by_phone(new):
        raise Fail("新手机号已被使用")
    check_code(old, old_code)
    check_code(new, new_code)
    r["phoneNumber"] = new
    return True


def update_account(r, b, token):
    for k in ("nickName", "headImage", "realName", "gender", "outAlipayName", "outAlipayNumber"):
        if b.get(k) not in (None, ""):
            r[k] = str(b[k])
    return True


def set_service_area(r, b, token):
    for k in ("serviceAreaProv", "serviceAreaCity", "serviceAreaDist", "serviceAreaCodes"):
        r[k] = str(b.get(k) or "")
    return True


def set_auto_receipt(r, b, token):
    r["isAutoReceipt"] = bool(b.get("isAutoReceipt"))
    return True


def id_card_check(r, b, token):
    name, number, img1, img2 = need(b, "realName", "idCardNumber", "idCardImg1", "idCardImg2")
    if len(number) not in (15, 18):
        raise Fail("身份证号格式不正确")
    r.update(realName=name, idCardNumber=number, idCardImg1=img1, idCardImg2=img2)
    return True


def bind_face(r, b, token):
    url, = need(b, "faceImgUrl")
    r["faceImgUrl"] = url
    return {"faceImgUrl": url, "bindTime": stamp()}


def login_by_third(r, b, token):
    kind, third = b.get("type"), need(b, "thirdId")[0]
    key = "wxUnionId" if kind == 0 else "aliUserId"
    r = next((x for x in RIDERS.values() if x[key] == third), None)
    if r is None:
        return {"accountInfo": user_info(new_rider()), "isNeedRegist": True, "token": ""}
    token = issue_token(r)
    return {"accountInfo": user_info(r, token), "isNeedRegist": False, "token": token}


def bind_third(r, b, token):
    kind, third = b.get("type"), need(b, "thirdId")[0]
    key = "wxUnionId" if kind == 0 else "aliUserId"
    if any(x[key] == third and x is not r for x in RIDERS.values()):
        raise Fail("该账号已绑定其他手机号")
    r[key] = third
    if kind == 0:
        r["wxOpenId"] = str(b.get("wxOpenId") or "")
    for k in ("nickName", "headImage", "gender"):
        if not r[k] and b.get(k) not in (None, ""):
            r[k] = str(b[k])
    return token


def update_registration_id(r, b, token):
    r["registrationId"] = str(b.get("registrationId") or "")
    return True


def update_location(r, b, token):
    lat, lng = need(b, "latitude", "longitude")
    r["lat"], r["lng"] = float(lat), float(lng)
    return True


def get_detail(r, b, token):
    return user_info(r, token)


def wx_user_info(r, b, token):
    code, = need(b, "code")
    h = derived("wx", code)
    return {"openId": "o" + h[:27], "unionId": "u" + h[8:36], "nickName": "微信用户" + h[:4], "headimgurl": "",
            "sex": int(h[0], 16) % 2 + 1, "city": "深圳", "province": "广东", "country": "中国"}


def ali_auth_info(r, b, token):
    return ("apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
            "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000"
            "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + secrets.token_hex(16))


def ali_user_info(r, b, token):
    code, = need(b, "code")
    h = derived("ali", code)
    return {"openId": "ali" + h[:29], "nickName": "支付宝用户" + h[:4], "headImg": "", "gender": int(h[0], 16) % 2 + 1,
            "province": "广东省", "city": "深圳市"}


# ---------------- orders ----------------

def recovery_rules(r, b, token):
    return SEED["recoveryRules"]


def calculate_rule(r, b, token):
    return WEIGH


def wait_receipt(r, b, token):
    lat, lng = float(b.get("latitude") or 0), float(b.get("longitude") or 0)
    if not (lat and lng):
        lat, lng = (r["lat"], r["lng"]) if r["lat"] is not None else (SEED["center"]["lat"], SEED["center"]["lng"])
    waiting = [dict(public(o), distance=distance_m(lat, lng, o["addrLatitude"], o["addrLongitude"]))
               for o in ORDERS.values() if o["tradeStateInt"] == WAITING]
    return page(sorted(waiting, key=lambda o: o["distance"]), b)


def hand_receipt(r, b, token):
    o = ORDERS.get(need(b, "id")[0])
    if o is None:
        raise Fail("订单不存在")
    if o["tradeStateInt"] != WAITING:
        raise Fail("订单已被抢")
    if current_order(r):
        raise Fail("您还有未完成的订单")
    o.update(riderId=r["id"], riderName=r["realName"] or r["nickName"], riderPhoneNumber=r["phoneNumber"],
             riderHeadImage=r["headImage"], receiptTime=stamp())
    set_state(o, RECEIVED)
    return True


def arrive(r, b, token):
    set_state(own_order(r, b, RECEIVED), ARRIVED)["arriveTime"] = stamp()
    return True


def price(b):
    """Weight (斤) and recovery pairs from a PreSettlement/Settlement body -> the computed charges."""
    try:
        weight = float(b.get("totalWeight", b.get("reportedWeight")))
    except (TypeError, ValueError):
        raise Fail("请输入回收重量")
    if weight < 0:
        raise Fail("重量不能为负")
    pairs = [(p.get("pairKey"), p.get("pairValue")) for p in (b.get("recoveryInfoList") or b.get("goodsRecoveries") or [])]
    steps = math.ceil(max(0.0, weight - WEIGH["FirstWeight"]) / WEIGH["ContinueWeight"] - 1e-9)
    first, cont = WEIGH["FirstWeightPrice"], round(steps * WEIGH["ContinueWeightPrice"], 2)
    return weight, pairs, first, cont, round(first + cont, 2)


def predict(r, b, token):
    o = own_order(r, b, ARRIVED)
    weight, pairs, first, cont, total = price(b)
    items, points = recovery_list(o["id"], pairs)
    return {"id": o["id"], "totalWeight": weight, "firstWeighPrice": first, "continueWeighPrice": cont,
            "totalMoney": total, "totalPoint": points, "recoveryInfoList": items}


def calculate(r, b, token):
    o = own_order(r, b, ARRIVED)
    weight, pairs, first, cont, total = price(b)
    items, points = recovery_list(o["id"], pairs)
    now = stamp()
    o.update(totalWeigh=weight, firstWeighPrice=first, continueWeighPrice=cont, totalPrice=total, oldTotalPrice=total,
             recoveryInfoList=items, totalGivePoint=points, calculateTime=now, recoveryTime=now,
             imageList=[str(i) for i in (b.get("imageList") or b.get("images") or [])],
             commentTime=now if o["_comment"] else "")
    set_state(o, FINISHED)
    r["balance"] += total
    r["performance"].insert(0, {"id": "pf" + secrets.token_hex(4), "createTime": now, "money": total,
                                "orderNo": o["tradeNumber"], "type": 0})
    return True


def cancel(r, b, token):
    o = ORDERS.get(b.get("id") or "")
    if o is None or o is not current_order(r):
        raise Fail("只能取消自己进行中的订单")
    snapshot = dict(public(o), riderCancelTime=stamp(), cancleTime=stamp())
    r["cancelled"].insert(0, set_state(snapshot, RIDER_CANCELLED))
    reset_order(o)
    return True


def now_trade(r, b, token):
    o = current_order(r)
    return public(o) if o else None


def trade_list(r, b, token):
    query = b.get("stateForQuery", 0)
    mine = [public(o) for o in ORDERS.values() if o["riderId"] == r["id"]]
    if query == 1:
        mine = [o for o in mine if o["tradeStateInt"] == FINISHED]
    elif query == 2:
        mine = []
    rows = mine + (r["cancelled"] if query in (0, 2) else [])
    return page(sorted(rows, key=lambda o: o["updateTime"], reverse=True), b)


# ---------------- money ----------------

def withdraw_rule(r, b, token):
    return SEED["withdrawRule"]


def create_out_balance(r, b, token):
    try:
        amount = round(float(b.get("outBalanceMoney")), 2)
    except (TypeError, ValueError):
        raise Fail("提现金额格式不正确")
    rule = SEED["withdrawRule"]
    if amount <= 0:
        raise Fail("提现金额必须大于 0")
    if amount < rule["minWithdrawalMoney"]:
        raise Fail("提现金额不能小于 %s 元" % rule["minWithdrawalMoney"])
    if amount > round(r["balance"], 2):
        raise Fail("余额不足")
    if r["withdrawals"] and r["withdrawals"][0]["createTime"] > stamp(time.time() - rule["intervalDay"] * 86400):
        raise Fail("每次提现间隔为%s天，请稍后再试" % rule["intervalDay"])
    out_type = int(b.get("outType") or 0)
    fee = round(amount * rule["poundage"] / 1000 / 100, 2)  # the app shows poundage / 1000 as a percent
    name, number = ((r["outAlipayName"] or r["realName"], r["outAlipayNumber"] or r["phoneNumber"]) if out_type == 0
                    else (r["nickName"], r["wxOpenId"]))
    r["balance"] = round(r["balance"] - amount, 2)
    r["withdrawals"].insert(0, {"id": "wd" + secrets.token_hex(4), "createTime": stamp(), "outType": out_type,
                                "outBalanceMoney": amount, "poundageMoney": fee, "realMoney": round(amount - fee, 2),
                                "outName": name, "outNumber": number, "successTime": ""})
    return True


def out_balance_list(r, b, token):
    return page(r["withdrawals"], b)


def performance_list(r, b, token):
    return page(r["performance"], b)


def week_comment(r, b, token):
    since = stamp(time.time() - 7 * 86400)
    recent = [o["_comment"] for o in finished_orders(r) if o["_comment"] and o["calculateTime"] >= since]
    return {"commentList": [c[1] for c in recent if c[1]],
            "commentValue": int(round(sum(c[0] for c in recent) / len(recent))) if recent else 0}


# path under /api/ -> (handler, needs a valid token)
ROUTES = {
    "SystemCommon/SendSmsCheckCode": (send_sms, False),
    "RiderAccount/RegistByPhone": (regist, False),
    "RiderAccount/LoginByPhone": (login, False),
    "Backer/BackerLoginByAccount": (login, False),
    "RiderAccount/LoginByThird": (login_by_third, False),
    "SystemCommon/WechatAppGetUserInfo": (wx_user_info, False),
    "SystemCommon/AlipayAppAuthInfo": (ali_auth_info, False),
    "SystemCommon/AlipayAppGetUserInfo": (ali_user_info, False),
    "RiderAccount/FirstSetPassword": (first_set_password, True),
    "RiderAccount/ChangePasswords": (change_password, True),
    "RiderAccount/ChangePhoneNumber": (change_phone, True),
    "RiderAccount/UpdateAccountInfo": (update_account, True),
    "RiderAccount/SetServiceArea": (set_service_area, True),
    "RiderAccount/SetAutoReceipt": (set_auto_receipt, True),
    "RiderAccount/GetDetail": (get_detail, True),
    "RiderAccount/RiderIdCardCheck": (id_card_check, True),
    "Backer/BackerBindFace": (bind_face, True),
    "RiderAccount/BindThirdInfo": (bind_third, True),
    "RiderAccount/UpdateRegistrationId": (update_registration_id, True),
    "RiderAccount/UpdateRiderLocation": (update_location, True),
    "Trade/GetRecoveryRule": (recovery_rules, True),
    "Trade/GetCalculateRule": (calculate_rule, True),
    "Trade/RiderGetWaitReceipt": (wait_receipt, True),
    "Trade/RiderHandReceiptTrade": (hand_receipt, True),
    "Trade/RiderArriveTrade": (arrive, True),
    "Trade/RiderPredictTrade": (predict, True),
    "Trade/RiderCalculateTrade": (calculate, True),
    "Trade/RiderCancelTrade": (cancel, True),
    "Trade/RiderGetNowTrade": (now_trade, True),
    "Trade/RiderQueryTradeList": (trade_list, True),
    "RiderAccount/GetOutBalanceRule": (withdraw_rule, True),
    "RiderAccount/CreateOutBalance": (create_out_balance, True),
    "RiderAccount/GetOutBalanceList": (out_balance_list, True),
    "RiderAccount/GetPerformanceList": (performance_list, True),
    "RiderAccount/RiderGetWeekComment": (week_comment, True),
}


def save_upload(raw, content_type):
    """Multipart body -> stored file of form field "formFile" -> its path under /upload/."""
    m = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not m:
        raise Fail("需要 multipart/form-data 上传")
    for part in raw.split(b"--" + m.group(1).encode()):
        head, _, content = part.partition(b"\r\n\r\n")
        head = head.decode("utf-8", "replace")
        if 'name="formFile"' in head:
            fn = re.search(r'filename="([^"]*)"', head)
            ext = re.sub(r"[^A-Za-z0-9.]", "", os.path.splitext(fn.group(1) if fn else "")[1])[:10]
            name = secrets.token_hex(8) + ext
            with open(os.path.join(UPLOADS, name), "wb") as out:
                out.write(content[:-2] if content.endswith(b"\r\n") else content)
            return "/upload/" + name
    raise Fail("缺少上传文件 formFile")


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/debug/sms":
            phone = (parse_qs(url.query).get("phone") or [""])[0]
            with LOCK:
                code = SMS.get(phone)
            return self.send(200, {"code": 200, "message": "ok", "data": code} if code
                             else {"code": 404, "message": "no code for this phone", "data": None})
        name = url.path[len("/upload/"):] if url.path.startswith("/upload/") else ""
        path = os.path.join(UPLOADS, name)
        if name and name == os.path.basename(name) and os.path.isfile(path):
            with open(path, "rb") as f:
                return self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")
        self.send(404, {"code": 404, "message": "not found", "data": None})

    def do_POST(self):
        path = urlparse(self.path).path
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        name = path[len("/api/"):] if path.startswith("/api/") else ""
        if name != "SystemCommon/UploadFile" and name not in ROUTES:
            return self.send(404, {"code": 404, "message": "no such api: " + path, "data": None})
        token = self.headers.get("token") or ""
        try:
            with LOCK:
                rider = RIDERS.get(TOKENS.get(token))
                if name == "SystemCommon/UploadFile":
                    if rider is None:
                        raise Fail("请先登录", 401)
                    data = save_upload(raw, self.headers.get("Content-Type"))
                else:
                    fn, auth = ROUTES[name]
                    if auth and rider is None:
                        raise Fail("请先登录", 401)
                    try:
                        body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
                    except ValueError:
                        raise Fail("请求体不是 JSON")
                    data = fn(rider, body if isinstance(body, dict) else {}, token)
            self.send(200, {"code": 200, "message": "success", "data": data})
        except Fail as e:
            self.send(200, {"code": e.code, "message": str(e), "data": None})


def main():
    parser = argparse.ArgumentParser(description="rider app stub server")
    parser.add_argument("--port", type=int, default=int(os.environ.get("RIDER_PORT") or 8001))
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("rider stub server on http://127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
