#!/usr/bin/env python3
"""Stand-in for the company's dispatch web service, which can't be had here.

Serves https://localhost/android/*.php (127.0.0.1, port 443) with its own self-signed certificate
(localhost.crt, localhost.key; the tests' JVM trusts it through truststore.p12). Its state lives in
memory, starting from data.json at every start. Answers are JSON whose "status" is "true" or "false",
shaped as the app reads them.

    python3 stubs/dispatch_server.py        (as root, for port 443; stop it with Ctrl-C)
"""
import base64
import datetime
import http.server
import json
import os
import ssl
import sys
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
ACTIVE_STATUSES = ("2", "5", "6", "9", "10")
DROPPED = "4"


def hours(record):
    return (record["out"] - record["in"]).total_seconds() / 3600


def is_image(data):
    return data.startswith(b"\xff\xd8\xff") or data.startswith(b"\x89PNG\r\n\x1a\n")


class Dispatch:
    def __init__(self, data, today):
        self.today = today
        self.vehicles = data["vehicles"]
        self.drivers = {d["drv_code"]: d for d in data["drivers"]}
        for driver in self.drivers.values():
            driver["clock"] = [self.clock_record(r) for r in driver["clock"]]
        self.trips = []
        for trip in data["trips"]:
            trip = dict(data["trip_defaults"], **trip)
            trip["date"] = (today + datetime.timedelta(days=trip.pop("day"))).isoformat()
            self.trips.append(trip)
        self.messages, self.registrations, self.uploads = [], {}, []

    def clock_record(self, r):
        day = self.today - datetime.timedelta(days=r["days_ago"])
        at = lambda hhmm: datetime.datetime.combine(day, datetime.time.fromisoformat(hhmm))
        return {"in": at(r["in"]), "out": at(r["out"]), "approved": r["approved"]}

    # ---- helpers ----
    def driver(self, p):
        return self.drivers.get(p.get("driverID", ""))

    def trip(self, p, driver):
        for trip in self.trips:
            if trip["tdid"] == p.get("tripID") and driver["drv_code"] in (trip["drv_id"], trip.get("crew_partner")):
                return trip
        return None

    @staticmethod
    def shown(trip):
        return {k: v for k, v in trip.items() if k not in ("crew_partner", "endmilage", "updates", "payment")}

    def clocked_in(self, driver):
        return bool(driver["clock"]) and driver["clock"][-1]["out"] is None

    def trip_list(self, driver, day, statuses):
        date = (self.today + datetime.timedelta(days=day)).isoformat()
        own = [self.shown(t) for t in self.trips if t["drv_id"] == driver["drv_code"] and t["date"] == date and t["status"] in statuses]
        crew = [self.shown(t) for t in self.trips if t.get("crew_partner") == driver["drv_code"] and t["date"] == date and t["status"] in statuses]
        return {"status": "true" if own else "false", "userdata": own,
                "status2": "true" if crew else "false", "userdata2": crew}

    def pay(self, driver, first, last, overtime_after):
        worked = sum(hours(r) for r in driver["clock"] if r["out"] and first <= r["in"].date() <= last)
        overtime = max(0.0, worked - overtime_after)
        dropped = [t for t in self.trips if t["drv_id"] == driver["drv_code"] and t["status"] == DROPPED
                   and first.isoformat() <= t["date"] <= last.isoformat()]
        miles = sum(float(t["trip_miles"] or 0) for t in dropped)
        rate = driver["hourly_rate"]
        amount = rate * (worked - overtime) + rate * 1.5 * overtime \
            + driver["pay_per_run"] * len(dropped) + driver["pay_per_mile"] * miles
        return {"totalhours": "%.2f" % worked, "totalovetime": "%.2f" % overtime, "payableamount": "%.2f" % amount,
                "runs": str(len(dropped)), "miles": "%.1f" % miles}

    # ---- driver_login.php ----
    def driver_login(self, p):
        action = p.get("action")
        if action == "getvehicles":
            return {"status": "true", "data": self.vehicles}
        if action == "login":
            for d in self.drivers.values():
                if d["username"] == p.get("username") and d["password"] == p.get("password"):
                    d["vehicle"], d["logged_in"] = p.get("id"), True
                    return {"status": "true", "odometerimage": d["odometerimage"],
                            "userdata": [{k: d[k] for k in ("drv_code", "fname", "lname")}]}
            return {"status": "false"}
        driver = self.driver(p)
        if driver is None:
            return {"status": "false"}
        if action == "logout":
            driver["logged_in"] = False
            return {"status": "true"}
        if action in ("clockin", "clockout"):
            if self.clocked_in(driver) == (action == "clockin"):
                return {"status": "false"}
            now = datetime.datetime.now()
            entry = {"mileage": p.get("mileage", ""), "selected_value": p.get("selected_value", "")}
            if action == "clockin":
                driver["clock"].append({"in": now, "out": None, "approved": False, "start": entry})
            else:
                driver["clock"][-1].update(out=now, end=entry)
            return {"status": "true"}
        return {"status": "false"}

    # ---- driver_schedule.php ----
    def driver_schedule(self, p):
        driver, action = self.driver(p), p.get("action")
        if driver is None:
            return {"status": "false"}
        if action == "getPendingSchedule_List":
            return self.trip_list(driver, 0, ACTIVE_STATUSES)
        if action == "getNextSchedule_List":
            return self.trip_list(driver, 1, ACTIVE_STATUSES)
        if action == "GetMessages":
            return {"status": "NoMessage", "clockstatus": "in" if self.clocked_in(driver) else "out"}
        if action == "getpay_detail":
            return {"status": "true", "data": self.pay_detail(driver)}
        trip = self.trip(p, driver)
        if trip is None:
            return {"status": "false"}
        if action == "updateAcknowledge_status":
            if trip["status"] != "9":
                return {"status": "false"}
            trip["status"] = "5"
        elif action == "denytrip_status":
            trip["drv_id"] = ""
        elif action == "updateCurrentTrip_Status" and p.get("tripstatus"):
            trip["status"] = p["tripstatus"]
            if p.get("startMilage"):
                trip["startmilage"] = p["startMilage"]
            if p.get("endMilage"):
                trip["endmilage"] = p["endMilage"]
            keep = ("comments", "paperwork", "personal_belonging", "medication")
            trip.setdefault("updates", []).append({k: p[k] for k in keep if k in p})
        elif action == "paymentinfo":
            keep = ("wait_time_option", "amount_collected_by_driver", "wait_time_by_driver")
            trip["payment"] = {k: p.get(k, "") for k in keep}
        else:
            return {"status": "false"}
        return {"status": "true"}

    def pay_detail(self, driver):
        monday = self.today - datetime.timedelta(days=self.today.weekday())
        week = datetime.timedelta(days=6)
        previous = monday - datetime.timedelta(days=7)
        data = {"cr_daystart": monday.isoformat(), "cr_dayend": (monday + week).isoformat(), "cr_hourrate": "%.2f" % driver["hourly_rate"],
                "pr_daystart": previous.isoformat(), "pr_dayend": (previous + week).isoformat(), "pr_hourrate": "%.2f" % driver["hourly_rate"]}
        for prefix, first, last in (("cr_", monday, monday + week), ("pr_", previous, previous + week)):
            data.update({prefix + k: v for k, v in self.pay(driver, first, last, 40).items()})
        days = [r["in"].date() for r in driver["clock"] if r["out"] and r["in"].date() < self.today]
        if days:
            last_day = max(days)
            data.update({"last_" + k: v for k, v in self.pay(driver, last_day, last_day, 8).items()})
            approved = all(r["approved"] for r in driver["clock"] if r["in"].date() == last_day)
            data["last_approval"] = "Approved" if approved else "Pending"
        return data

    # ---- the other pages ----
    def driver_message(self, p):
        if self.driver(p) is None or not p.get("driverMessage"):
            return {"status": "false"}
        self.messages.append((p["driverID"], p["driverMessage"]))
        return {"status": "true"}

    def user_registration(self, p):
        if p.get("action") != "add_reg_id" or not p.get("udid"):
            return {"status": "false"}
        self.registrations[p["udid"]] = p.get("reg_id", "")
        return {"status": "true"}

    def upload(self, p, kind):
        driver = self.driver(p)
        if driver is None:
            return {"status": "false"}
        if kind == "receipt" and (p.get("username"), p.get("password")) != (driver["username"], driver["password"]):
            return {"status": "false"}
        if kind == "signature" and self.trip(p, driver) is None:
            return {"status": "false"}
        image = base64.b64decode(p.get("myFile", ""))
        if not is_image(image):
            return {"status": "false"}
        fields = {k: v for k, v in p.items() if k not in ("myFile", "password")}
        self.uploads.append(dict(fields, kind=kind, size=len(image)))
        return {"status": "true"}


class Handler(http.server.BaseHTTPRequestHandler):
    def answer(self, params):
        pages = {"/android/driver_login.php": dispatch.driver_login,
                 "/android/driver_schedule.php": dispatch.driver_schedule,
                 "/android/driver_message.php": dispatch.driver_message,
                 "/android/userRegistration.php": dispatch.user_registration,
                 "/android/odouploader.php": lambda p: dispatch.upload(p, "odometer"),
                 "/android/receiptuploader.php": lambda p: dispatch.upload(p, "receipt"),
                 "/android/signatureuploader.php": lambda p: dispatch.upload(p, "signature")}
        url = urllib.parse.urlsplit(self.path)
        page = pages.get(url.path)
        if page is None:
            self.send_error(404)
            return
        # The app sends some keys both in the URL and in its parameters: the first one counts.
        pairs = urllib.parse.parse_qsl(url.query, keep_blank_values=True) + params
        first = {}
        for key, value in pairs:
            first.setdefault(key, value)
        body = json.dumps(page(first)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.answer([])

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        self.answer(urllib.parse.parse_qsl(form, keep_blank_values=True))


if __name__ == "__main__":
    with open(os.path.join(HERE, "data.json")) as f:
        dispatch = Dispatch(json.load(f), datetime.date.today())
    server = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "localhost.crt"), os.path.join(HERE, "localhost.key"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("dispatch stub serving https://localhost/android/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)
