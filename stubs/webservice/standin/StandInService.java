/*
 * Stand-in for the app's web service (Lornevio_Webservice.asmx), for runs and tests.
 *
 * A small working replacement built on the JDK's own HTTP server and Gson, holding its data in
 * memory. It answers the methods the app calls (see shared/WEBSERVICE.md) at
 * root() + "Lornevio_Webservice.asmx/<Method>", form-encoded POST or GET with a query string,
 * with bare JSON: {"Table":[rows]} or {"ResponseMessage":"..."}. Every value is a JSON string or
 * null; a Get_* with no rows answers {"ResponseMessage":"No Data Found"}; an unknown method is a
 * 404. It also serves its stored files by plain GET under root(): Images/, MissingPerson/,
 * Attendance/, Circulars/, ChatFiles/ (chat media; a chat row's Message holds "ChatFiles/<name>")
 * and TaskFiles/ (task attachments).
 *
 * Seeded logins (username / password, type, ID, name, police station):
 *   agent1 / agent1  Agent  101  Ravi Patel      Sanand (11) and Dholka (12)
 *   agent2 / agent2  Agent  102  Suresh Shah     Sanand (11)
 *   cwpo1  / cwpo1   CWPO   201  Meena Desai     Sanand (11)
 *   cwpo2  / cwpo2   CWPO   202  Kiran Joshi     Kamrej (21)
 *   pi1    / pi1     PI     301  Arjun Mehta     Sanand (11)
 *   pi2    / pi2     PI     302  Vikram Solanki  Kamrej (21)
 *   woman1 / woman1  Woman  401  Asha Parmar     Sanand (11), PI 301
 *   woman2 / woman2  Woman  402  Geeta Rathod    Sanand (11), PI 301
 *   woman3 / woman3  Woman  403  Nisha Chauhan   Kamrej (21), PI 302
 *
 * The store is the public lists below; a test may add or change rows while no request is being
 * answered (requests are answered under the service's lock). Row values are Strings (or null).
 *   users           one row per user: UserType (Agent|Woman|PI|CWPO), <Type>ID, <Type>Name,
 *                   UserName, Password, CityID, PoliceStationID, Image, MobileNo, LoginStatus and
 *                   the type's other login columns (EmailID, Address, FOPCode, CWPOCode, BuckleNo,
 *                   TalukaID, PIID); MorePoliceStationIDs (List of IDs) for a user who serves more
 *                   stations; AndroidDeviceID. CityName, TalukaName, PoliceStationName and a
 *                   Woman's PIName are joined from the masters when answering.
 *   cities          CityID, CityName
 *   policeStations  PoliceStationID, PoliceStationName, CityID
 *   talukas         TalukaID, TalukaName, CityID
 *   reasons         ReasonID, Reason
 *   faqs            FAQID, FAQquestion, FAQAnwser
 *   contacts        ContactID, Type (PoliceStation|BloodBank|Hospital|FireStation), Name, MobileNo
 *   circulars       CircularID, StartDate (yyyy-MM-ddTHH:mm:ss), Title, PDF (file under Circulars/)
 *   missingPersons  MissingPersonID, Photo (file under MissingPerson/), Name, Address, Age
 *   agentTasks      TaskDetailID, TaskID, TaskDescription, TaskDate (yyyy-MM-ddTHH:mm:ss), AgentID,
 *                   AgentName, FOPCode, Description, ReasonID, Reason, PoliceStationID,
 *                   PoliceStationName, Status (Pending|Accept|Reject|Complete), AttachmentType,
 *                   Attachment, CompletionDate, ReadStatus
 *   cwpoTasks       the same with CWPOTaskDetailID, CWPOTaskID, CWPOID, CWPOName, CWPOCode
 *   womanTasks      WomanTaskDetailID, WomanTaskID, WomanID, WomanName, BuckleNo, the same task
 *                   columns (Status Pending|Complete), and EntryBy (Self|PI)
 *                   (addTask builds and adds a row of any of the three kinds, as Set_* does)
 *   personalChat, liveFeedback   UserID, UserType, Sender, Type (Text|Image|Audio), Message,
 *                   EntryDate; a reply from the CID side is a row whose Sender is not the user's name
 *   groupChat       UserID, UserType, Name, Type, Message, EntryDate (one group per UserType)
 *   piMpvChat       PoliceStationID, UserID, UserType, Name ("PI" for a PI), Type, Message, EntryDate
 *   attendance      AttendanceID, WomanID, Image (file under Attendance/), Address, Latitude,
 *                   Longitude, EntryDate
 *   missingPersonReports  MissingPersonDetailID, MissingPersonID, UserID, UserType, HomeTown, EntryDate
 *   circularReads   CircularID, UserID, UserType, ReadStatus
 *   files           path under root() (e.g. "Images/user_101.png") to bytes
 *   calls           method name to the number of requests for it so far
 * Chat replies list the newest message first (the app's adapters reverse them).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInService {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("d-M-yyyy");

    private static final String[] AGENT_LOGIN = {"AgentID", "AgentName", "CityID", "CityName", "MobileNo",
            "EmailID", "FOPCode", "Address", "Image", "UserType", "UserName", "Password", "PoliceStationID",
            "PoliceStationName", "LoginStatus"};
    private static final String[] WOMAN_LOGIN = {"WomanID", "WomanName", "PIID", "PIName", "CityID", "CityName",
            "MobileNo", "BuckleNo", "TalukaID", "TalukaName", "Image", "UserType", "UserName", "Password",
            "PoliceStationID", "PoliceStationName", "LoginStatus"};
    private static final String[] PI_LOGIN = {"PIID", "PIName", "CityID", "CityName", "TalukaID", "TalukaName",
            "MobileNo", "EmailID", "Image", "UserType", "UserName", "Password", "PoliceStationID",
            "PoliceStationName", "LoginStatus"};
    private static final String[] CWPO_LOGIN = {"CWPOID", "CWPOName", "CWPOCode", "CityID", "CityName", "MobileNo",
            "EmailID", "Address", "Image", "UserType", "UserName", "Password", "PoliceStationID",
            "PoliceStationName", "LoginStatus"};
    private static final String[] AGENT_TASK = {"TaskDetailID", "TaskID", "TaskDescription", "TaskDate", "AgentID",
            "AgentName", "FOPCode", "Description", "ReasonID", "Reason", "PoliceStationName", "Status",
            "AttachmentType", "Attachment", "CompletionDate"};
    private static final String[] CWPO_TASK = {"CWPOTaskDetailID", "CWPOTaskID", "TaskDescription", "TaskDate",
            "CWPOID", "CWPOName", "CWPOCode", "Description", "ReasonID", "Reason", "PoliceStationName", "Status",
            "AttachmentType", "Attachment", "CompletionDate"};
    private static final String[] WOMAN_TASK = {"WomanTaskDetailID", "WomanTaskID", "WomanID", "WomanName",
            "BuckleNo", "TaskDescription", "TaskDate", "Description", "AttachmentType", "Attachment", "ReasonID",
            "Reason", "Status", "PoliceStationName"};
    private static final String[] PI_TASK = {"WomanTaskID", "TaskDate", "TaskDescription", "Status", "EntryBy"};

    public final List<Map<String, Object>> users = new ArrayList<>();
    public final List<Map<String, Object>> cities = new ArrayList<>();
    public final List<Map<String, Object>> policeStations = new ArrayList<>();
    public final List<Map<String, Object>> talukas = new ArrayList<>();
    public final List<Map<String, Object>> reasons = new ArrayList<>();
    public final List<Map<String, Object>> faqs = new ArrayList<>();
    public final List<Map<String, Object>> contacts = new ArrayList<>();
    public final List<Map<String, Object>> circulars = new ArrayList<>();
    public final List<Map<String, Object>> missingPersons = new ArrayList<>();
    public final List<Map<String, Object>> agentTasks = new ArrayList<>();
    public final List<Map<String, Object>> cwpoTasks = new ArrayList<>();
    public final List<Map<String, Object>> womanTasks = new ArrayList<>();
    public final List<Map<String, Object>> personalChat = new ArrayList<>();
    public final List<Map<String, Object>> liveFeedback = new ArrayList<>();
    public final List<Map<String, Object>> groupChat = new ArrayList<>();
    public final List<Map<String, Object>> piMpvChat = new ArrayList<>();
    public final List<Map<String, Object>> attendance = new ArrayList<>();
    public final List<Map<String, Object>> missingPersonReports = new ArrayList<>();
    public final List<Map<String, Object>> circularReads = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, Integer> calls = new HashMap<>();

    private final AtomicInteger lastId = new AtomicInteger(1000);
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    public static StandInService start(int port) {
        StandInService service = new StandInService();
        service.seed();
        try {
            service.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
        service.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        });
        service.server.setExecutor(service.executor);
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String root() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in web service at " + service.root());
        System.out.println("Logins (username/password  type  ID  name  police station):");
        for (Map<String, Object> user : service.users) {
            String type = str(user.get("UserType"));
            for (Map<String, Object> row : service.loginRows(user)) {
                System.out.println("  " + row.get("UserName") + "/" + row.get("Password") + "  " + type + "  "
                        + row.get(type + "ID") + "  " + row.get(type + "Name") + "  " + row.get("PoliceStationName"));
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains(".asmx/")) {
                String method = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> params = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                if ("POST".equals(exchange.getRequestMethod())) {
                    parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
                }
                Object reply;
                synchronized (this) {
                    calls.merge(method, 1, Integer::sum);
                    reply = call(method, params);
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", ("Unknown method " + method).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] body;
                synchronized (this) {
                    body = files.get(path.substring(1));
                }
                if (body == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", ("No file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(path), body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (path.endsWith(".pdf")) {
            return "application/pdf";
        } else if (path.endsWith(".3gp")) {
            return "audio/3gpp";
        }
        return "application/octet-stream";
    }

    // ---- methods ----

    private Object call(String method, Map<String, String> p) {
        switch (method) {
            case "Get_User_Login_2":
                return login(p);
            case "City_Master":
                return table(pickAll(cities, "CityID", "CityName"));
            case "CityWise_PoliceStationMaster":
                return cityWisePoliceStations(p);
            case "CityWise_Taluka":
                return cityWiseTalukas(p);
            case "Reason_Master":
                return table(pickAll(reasons, "ReasonID", "Reason"));
            case "Get_ContactMaster":
                return contacts(p);
            case "Get_FAQ":
                return faqs(p);
            case "Get_MissingPerson":
                return missingPersons(p);
            case "Get_Circulars_Detail":
                return circulars(p);
            case "Get_Woman_PI_Wise":
                return womenOfPi(p);
            case "Agent_Profile_2":
                return updateProfile("Agent", p);
            case "Woman_Profile_2":
                return updateProfile("Woman", p);
            case "CWPO_Profile":
                return updateProfile("CWPO", p);
            case "PI_Profile":
                return updateProfile("PI", p);
            case "Set_Agent_Task":
                if (p.containsKey("AgentID")) {
                    addTask("Agent", arg(p, "AgentID"), arg(p, "PoliceStationID"), arg(p, "TaskDescription"), now(), null);
                } else {
                    addTask("Woman", arg(p, "WomanID"), "", arg(p, "TaskDescription"), now(), "Self");
                }
                return message("Successfully Inserted");
            case "Set_CWPO_Task":
                addTask("CWPO", arg(p, "CWPOID"), arg(p, "PoliceStationID"), arg(p, "TaskDescription"), now(), null);
                return message("Successfully Inserted");
            case "Set_PI_Allmember_Task":
                return addPiTasks(p);
            case "Get_Agent_Task":
                return tasksOf("Agent", p, "Pending");
            case "Get_CWPO_Task":
                return tasksOf("CWPO", p, "Pending");
            case "Get_Woman_Task_2":
                return tasksOf("Woman", p, arg(p, "Type"));
            case "Get_Agent_Accept_Task":
                return tasksOf("Agent", p, "Accept");
            case "Get_CWPO_Accept_Task":
                return tasksOf("CWPO", p, "Accept");
            case "Get_Agent_Reject_Task":
                return tasksOf("Agent", p, "Reject");
            case "Get_CWPO_Reject_Task":
                return tasksOf("CWPO", p, "Reject");
            case "Get_Agent_Complete_Task":
                return tasksOf("Agent", p, "Complete");
            case "Get_CWPO_Complete_Task":
                return tasksOf("CWPO", p, "Complete");
            case "Get_Woman_Complete_Task":
                return tasksOf("Woman", p, "Complete");
            case "Get_PI_Allmember_Task":
                return piTasks(p);
            case "Set_Agent_Task_Accept_Or_Not":
                return acceptOrReject("Agent", p);
            case "Set_CWPO_Task_Accept_Or_Not":
                return acceptOrReject("CWPO", p);
            case "Set_Agent_Task_Detail_2":
                return completeTask("Agent", p);
            case "Set_CWPO_Task_Detail":
                return completeTask("CWPO", p);
            case "Set_Woman_Task_Detail_2":
                return completeTask("Woman", p);
            case "Set_Task_ReadStatus":
                return taskReadStatus(p);
            case "Set_MissingPerson_Detail":
                missingPersonReports.add(row("MissingPersonDetailID", nextId(), "MissingPersonID", arg(p, "MissingPersonID"),
                        "UserID", arg(p, "UserID"), "UserType", arg(p, "UserType"), "HomeTown", arg(p, "HomeTown"),
                        "EntryDate", now()));
                return message("Successfully Inserted");
            case "Set_Circular_ReadStatus":
                circularReads.add(row("CircularID", arg(p, "CircularID"), "UserID", arg(p, "UserID"),
                        "UserType", arg(p, "UserType"), "ReadStatus", arg(p, "ReadStatus")));
                return message("Successfully Updated");
            case "UserLogout":
                return logout(p);
            case "Get_Personal_Chat":
                return thread(personalChat, p);
            case "Set_Personal_Chat":
                return addToThread(personalChat, p);
            case "Get_LiveFeedback":
                return thread(liveFeedback, p);
            case "Set_LiveFeedback":
                return addToThread(liveFeedback, p);
            case "Get_Group_Chat":
                return groupChat(p);
            case "Set_Group_Chat":
                return addGroupMessage(p);
            case "Get_PI_MPV_Chat":
                return piMpvChat(p);
            case "Set_PI_MPV_Chat":
                return addPiMpvMessage(p);
            case "Set_Woman_Attendance":
                return addAttendance(p);
            case "Get_Woman_Attendance":
                return attendanceOfPi(p);
            default:
                return null;
        }
    }

    // Login and masters

    private Object login(Map<String, String> p) {
        for (Map<String, Object> user : users) {
            if (arg(p, "Type").equals(user.get("UserType")) && arg(p, "UserName").equals(user.get("UserName"))
                    && arg(p, "Password").equals(user.get("Password"))) {
                if (!arg(p, "AndroidDeviceID").isEmpty()) {
                    user.put("AndroidDeviceID", arg(p, "AndroidDeviceID"));
                }
                return table(loginRows(user));
            }
        }
        return message("Invalid UserName and Password");
    }

    /** One login row per police station the user serves. */
    private List<Map<String, Object>> loginRows(Map<String, Object> user) {
        String type = str(user.get("UserType"));
        List<String> stations = new ArrayList<>();
        stations.add(str(user.get("PoliceStationID")));
        Object more = user.get("MorePoliceStationIDs");
        if (more instanceof List) {
            for (Object id : (List<?>) more) {
                stations.add(str(id));
            }
        }
        String[] columns = "Agent".equals(type) ? AGENT_LOGIN : "Woman".equals(type) ? WOMAN_LOGIN
                : "PI".equals(type) ? PI_LOGIN : CWPO_LOGIN;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String station : stations) {
            Map<String, Object> full = new HashMap<>(user);
            full.put("PoliceStationID", station);
            full.put("PoliceStationName", lookup(policeStations, "PoliceStationID", station, "PoliceStationName"));
            full.put("CityName", lookup(cities, "CityID", user.get("CityID"), "CityName"));
            full.put("TalukaName", lookup(talukas, "TalukaID", user.get("TalukaID"), "TalukaName"));
            full.put("PIName", nameOf("PI", user.get("PIID")));
            rows.add(pick(full, columns));
        }
        return rows;
    }

    private Object cityWisePoliceStations(Map<String, String> p) {
        // UserName ("" from the app) names no column of a station: not filtered.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> station : policeStations) {
            if (match(station, "CityID", arg(p, "CityID")) && match(station, "PoliceStationID", arg(p, "PoliceStationID"))
                    && match(station, "PoliceStationName", arg(p, "PoliceStationName"))) {
                rows.add(pick(station, "PoliceStationID", "PoliceStationName"));
            }
        }
        return table(rows);
    }

    private Object cityWiseTalukas(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> taluka : talukas) {
            String cityName = lookup(cities, "CityID", taluka.get("CityID"), "CityName");
            if (match(taluka, "TalukaID", arg(p, "TalukaID")) && match(taluka, "CityID", arg(p, "CityID"))
                    && (arg(p, "CityName").isEmpty() || arg(p, "CityName").equals(cityName))) {
                rows.add(pick(taluka, "TalukaID", "TalukaName"));
            }
        }
        return table(rows);
    }

    private Object contacts(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> contact : contacts) {
            if (match(contact, "ContactID", arg(p, "ContactID")) && match(contact, "Type", arg(p, "Type"))) {
                rows.add(pick(contact, "Name", "MobileNo"));
            }
        }
        return table(rows);
    }

    private Object faqs(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> faq : faqs) {
            if (match(faq, "FAQID", arg(p, "FAQID"))) {
                rows.add(pick(faq, "FAQID", "FAQquestion", "FAQAnwser"));
            }
        }
        return table(rows);
    }

    private Object missingPersons(Map<String, String> p) {
        // CityID and date ("" from the app) name no column of a missing person: not filtered.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> person : missingPersons) {
            if (match(person, "MissingPersonID", arg(p, "MissingPersonID")) && match(person, "Name", arg(p, "Name"))) {
                rows.add(pick(person, "MissingPersonID", "Photo", "Name", "Address", "Age"));
            }
        }
        return table(rows);
    }

    private Object circulars(Map<String, String> p) {
        // AgentID / WomanID only say who asks: every user sees every circular.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> circular : circulars) {
            if (match(circular, "CircularID", arg(p, "CircularID")) && match(circular, "Title", arg(p, "Title"))
                    && inRange(circular.get("StartDate"), arg(p, "StartDate"), arg(p, "EndDate"))) {
                rows.add(pick(circular, "CircularID", "StartDate", "Title", "PDF"));
            }
        }
        return table(rows);
    }

    private Object womenOfPi(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> user : users) {
            if ("Woman".equals(user.get("UserType")) && arg(p, "PIID").equals(str(user.get("PIID")))) {
                rows.add(pick(user, "WomanID", "WomanName"));
            }
        }
        return table(rows);
    }

    // Profiles

    /** Copies every field sent onto the user's login data; a non-empty Image becomes a new photo file. */
    private Object updateProfile(String type, Map<String, String> p) {
        Map<String, Object> user = user(type, arg(p, type + "ID"));
        if (user != null) {
            for (Map.Entry<String, String> field : p.entrySet()) {
                if (!field.getKey().equals("Image") && !field.getKey().equals(type + "ID")) {
                    user.put(field.getKey(), field.getValue());
                }
            }
            if (!arg(p, "Image").trim().isEmpty()) {
                user.put("Image", saveFile("Images", "user_" + user.get(type + "ID"), arg(p, "Image")));
            }
        }
        return message("Successfully Updated");
    }

    // Tasks

    /**
     * Builds a Pending task of the given kind (Agent, CWPO or Woman) for that user, adds it to the
     * kind's list and returns it. An empty policeStationId means the user's own station; taskDate
     * is yyyy-MM-ddTHH:mm:ss; entryBy (Self or PI) is kept for Woman tasks only.
     */
    public synchronized Map<String, Object> addTask(String kind, String userId, String policeStationId,
                                                    String description, String taskDate, String entryBy) {
        Map<String, Object> user = user(kind, userId);
        String station = policeStationId.isEmpty() && user != null ? str(user.get("PoliceStationID")) : policeStationId;
        Map<String, Object> task = new LinkedHashMap<>();
        task.put(prefix(kind) + "TaskDetailID", nextId());
        task.put(prefix(kind) + "TaskID", nextId());
        task.put("TaskDescription", description);
        task.put("TaskDate", taskDate);
        task.put(kind + "ID", userId);
        task.put(kind + "Name", nameOf(kind, userId));
        task.put(codeKey(kind), user == null ? null : str(user.get(codeKey(kind))));
        for (String empty : new String[]{"Description", "ReasonID", "Reason", "AttachmentType", "Attachment", "CompletionDate"}) {
            task.put(empty, null);
        }
        task.put("PoliceStationID", station);
        task.put("PoliceStationName", lookup(policeStations, "PoliceStationID", station, "PoliceStationName"));
        task.put("Status", "Pending");
        if ("Woman".equals(kind)) {
            task.put("EntryBy", entryBy);
        }
        tasks(kind).add(task);
        return task;
    }

    private Object addPiTasks(Map<String, String> p) {
        String day = LocalDate.parse(arg(p, "TaskDate"), DAY_IN) + "T00:00:00";
        for (String womanId : arg(p, "WomanID").split("~")) {
            if (!womanId.trim().isEmpty()) {
                addTask("Woman", womanId.trim(), "", arg(p, "TaskDescription"), day, "PI");
            }
        }
        return message("Successfully Inserted");
    }

    /** The user's tasks of one status ("" = any), filtered by the dates and IDs sent. */
    private Object tasksOf(String kind, Map<String, String> p, String status) {
        String[] columns = "Agent".equals(kind) ? AGENT_TASK : "Woman".equals(kind) ? WOMAN_TASK : CWPO_TASK;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> task : tasks(kind)) {
            if (match(task, kind + "ID", arg(p, kind + "ID")) && match(task, "Status", status)
                    && match(task, prefix(kind) + "TaskID", arg(p, prefix(kind) + "TaskID"))
                    && inRange(task.get("TaskDate"), arg(p, "StartTaskDate"), arg(p, "EndTaskDate"))
                    && inRange(task.get("CompletionDate"), arg(p, "TaskCompleteDate"), arg(p, "TaskCompleteDate"))) {
                rows.add(pick(task, columns));
            }
        }
        return table(rows);
    }

    private Object piTasks(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> task : womanTasks) {
            Map<String, Object> woman = user("Woman", task.get("WomanID"));
            if (woman != null && arg(p, "PIID").equals(str(woman.get("PIID"))) && match(task, "Status", arg(p, "Type"))
                    && match(task, "EntryBy", arg(p, "EntryBy"))
                    && inRange(task.get("TaskDate"), arg(p, "StartTaskDate"), arg(p, "EndTaskDate"))) {
                rows.add(pick(task, PI_TASK));
            }
        }
        return table(rows);
    }

    private Object acceptOrReject(String kind, Map<String, String> p) {
        Map<String, Object> task = find(tasks(kind), prefix(kind) + "TaskDetailID", arg(p, prefix(kind) + "TaskDetailID"));
        if (task != null) {
            String reasonId = arg(p, "ReasonID");
            task.put("Status", arg(p, "Status"));
            task.put("ReasonID", reasonId.isEmpty() ? null : reasonId);
            task.put("Reason", reasonId.isEmpty() ? null : lookup(reasons, "ReasonID", reasonId, "Reason"));
        }
        return message("Successfully Updated");
    }

    private Object completeTask(String kind, Map<String, String> p) {
        Map<String, Object> task = find(tasks(kind), prefix(kind) + "TaskDetailID", arg(p, prefix(kind) + "TaskDetailID"));
        if (task != null) {
            List<String> names = new ArrayList<>();
            for (String slot : arg(p, "str").split("~")) {
                if (!slot.trim().isEmpty()) {
                    names.add(saveFile("TaskFiles", "task_" + task.get(prefix(kind) + "TaskDetailID"), slot));
                }
            }
            task.put("Status", "Complete");
            task.put("CompletionDate", now());
            task.put("Description", arg(p, "Description"));
            task.put("AttachmentType", p.get("AttachmentType"));
            task.put("Attachment", names.isEmpty() ? null : String.join("~", names));
        }
        return message("Successfully Updated");
    }

    private Object taskReadStatus(Map<String, String> p) {
        String type = arg(p, "UserType");
        String kind = "Agent".equals(type) || "Woman".equals(type) ? type : "CWPO";
        for (Map<String, Object> task : tasks(kind)) {
            if (match(task, kind + "ID", arg(p, "UserID")) && inRange(task.get("TaskDate"), arg(p, "Date"), arg(p, "Date"))) {
                task.put("ReadStatus", arg(p, "ReadStatus"));
            }
        }
        return message("Successfully Updated");
    }

    // Other

    private Object logout(Map<String, String> p) {
        Map<String, Object> user = user(arg(p, "UserType"), arg(p, "UserID"));
        if (user != null) {
            user.put("AndroidDeviceID", null);
        }
        return message("User Logout");
    }

    // Chat

    /** A personal or live-feedback thread of (UserID, UserType), newest first. */
    private Object thread(List<Map<String, Object>> thread, Map<String, String> p) {
        String type = arg(p, "UserType");
        String name = nameOf(type, arg(p, "UserID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(thread)) {
            if (match(m, "UserType", type) && match(m, "UserID", arg(p, "UserID"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(type + "Name", name);
                row.put(type + "ID", str(m.get("UserID")));
                row.putAll(pick(m, "Type", "Sender", "Message", "EntryDate"));
                rows.add(row);
            }
        }
        return table(rows);
    }

    private Object addToThread(List<Map<String, Object>> thread, Map<String, String> p) {
        thread.add(row("UserID", arg(p, "UserID"), "UserType", arg(p, "UserType"), "Sender", arg(p, "Sender"),
                "Type", arg(p, "Type"), "Message", chatMessage(p), "EntryDate", now()));
        return message("Successfully Send");
    }

    private Object groupChat(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(groupChat)) {
            if (match(m, "UserType", arg(p, "UserType"))) {
                rows.add(authorRow(m, "Agent", "CWPO"));
            }
        }
        return table(rows);
    }

    private Object addGroupMessage(Map<String, String> p) {
        groupChat.add(row("UserID", arg(p, "UserID"), "UserType", arg(p, "UserType"),
                "Name", nameOf(arg(p, "UserType"), arg(p, "UserID")), "Type", arg(p, "Type"),
                "Message", chatMessage(p), "EntryDate", now()));
        return message("Successfully Send");
    }

    private Object piMpvChat(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(piMpvChat)) {
            if (match(m, "PoliceStationID", arg(p, "PoliceStationID"))) {
                rows.add(authorRow(m, "Woman", "PI"));
            }
        }
        return table(rows);
    }

    private Object addPiMpvMessage(Map<String, String> p) {
        String type = arg(p, "UserType");
        piMpvChat.add(row("PoliceStationID", arg(p, "PoliceStationID"), "UserID", arg(p, "UserID"), "UserType", type,
                "Name", "PI".equals(type) ? "PI" : nameOf(type, arg(p, "UserID")), "Type", arg(p, "Type"),
                "Message", chatMessage(p), "EntryDate", now()));
        return message("Successfully Send");
    }

    /** The author's name and ID under the author's role keys, the other roles' keys null. */
    private static Map<String, Object> authorRow(Map<String, Object> m, String... roles) {
        String author = str(m.get("UserType"));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String role : new LinkedHashSet<>(Arrays.asList(roles))) {
            row.put(role + "Name", role.equals(author) ? str(m.get("Name")) : null);
            row.put(role + "ID", role.equals(author) ? str(m.get("UserID")) : null);
        }
        if (!row.containsKey(author + "Name")) {
            row.put(author + "Name", str(m.get("Name")));
            row.put(author + "ID", str(m.get("UserID")));
        }
        row.putAll(pick(m, "Type", "Message", "EntryDate"));
        return row;
    }

    /** Text as sent; Image and Audio decoded and stored, the message being the file's path. */
    private String chatMessage(Map<String, String> p) {
        String type = arg(p, "Type");
        if ("Image".equals(type) || "Audio".equals(type)) {
            return "ChatFiles/" + saveFile("ChatFiles", "chat", arg(p, "Message"));
        }
        return arg(p, "Message");
    }

    // Attendance

    private Object addAttendance(Map<String, String> p) {
        String image = arg(p, "Image").trim().isEmpty() ? null
                : saveFile("Attendance", "attendance_" + arg(p, "WomanID"), arg(p, "Image"));
        attendance.add(row("AttendanceID", nextId(), "WomanID", arg(p, "WomanID"), "Image", image,
                "Address", arg(p, "Address"), "Latitude", arg(p, "Latitude"), "Longitude", arg(p, "Longitude"),
                "EntryDate", now()));
        return message("Successfully Inserted");
    }

    private Object attendanceOfPi(Map<String, String> p) {
        List<Map<String, Object>> records = newestFirst(attendance);
        records.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("EntryDate"))).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> record : records) {
            Map<String, Object> woman = user("Woman", record.get("WomanID"));
            if (woman != null && arg(p, "PIID").equals(str(woman.get("PIID")))) {
                Map<String, Object> full = new HashMap<>(record);
                full.put("WomanName", woman.get("WomanName"));
                rows.add(pick(full, "WomanID", "WomanName", "Image", "Address", "Latitude", "Longitude"));
            }
        }
        return table(rows);
    }

    // ---- store helpers ----

    private List<Map<String, Object>> tasks(String kind) {
        return "Agent".equals(kind) ? agentTasks : "Woman".equals(kind) ? womanTasks : cwpoTasks;
    }

    /** "" for Agent (TaskID), else the kind (CWPOTaskID, WomanTaskID). */
    private static String prefix(String kind) {
        return "Agent".equals(kind) ? "" : kind;
    }

    private static String codeKey(String kind) {
        return "Agent".equals(kind) ? "FOPCode" : "Woman".equals(kind) ? "BuckleNo" : "CWPOCode";
    }

    private Map<String, Object> user(String type, Object id) {
        for (Map<String, Object> user : users) {
            if (type.equals(user.get("UserType")) && String.valueOf(id).equals(str(user.get(type + "ID")))) {
                return user;
            }
        }
        return null;
    }

    private String nameOf(String type, Object id) {
        Map<String, Object> user = user(type, id);
        return user == null ? null : str(user.get(type + "Name"));
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        for (Map<String, Object> row : rows) {
            if (String.valueOf(value).equals(str(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    private static String lookup(List<Map<String, Object>> rows, String key, Object value, String wanted) {
        Map<String, Object> row = find(rows, key, value);
        return row == null ? null : str(row.get(wanted));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    private String nextId() {
        return String.valueOf(lastId.incrementAndGet());
    }

    /** Decodes Base64 (whitespace ignored), stores it as folder/<base>_<n>.<ext> and returns the file name. */
    private String saveFile(String folder, String base, String base64) {
        byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        String name = base + "_" + nextId() + extension(bytes);
        files.put(folder + "/" + name, bytes);
        return name;
    }

    private static String extension(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return ".png";
        } else if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            return ".jpg";
        } else if (b.length > 3 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') {
            return ".pdf";
        } else if (b.length > 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            return ".3gp";
        }
        return ".bin";
    }

    // ---- reply helpers ----

    private static String arg(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** "" means no filter. */
    private static boolean match(Map<String, Object> row, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals(str(row.get(key)));
    }

    /** Whether the date part of a yyyy-MM-ddTHH:mm:ss stamp lies within dd-MM-yyyy bounds ("" = open). */
    private static boolean inRange(Object stamp, String from, String to) {
        if (from.isEmpty() && to.isEmpty()) {
            return true;
        }
        if (stamp == null || String.valueOf(stamp).length() < 10) {
            return false;
        }
        String day = String.valueOf(stamp).substring(0, 10);
        return (from.isEmpty() || day.compareTo(LocalDate.parse(from, DAY_IN).toString()) >= 0)
                && (to.isEmpty() || day.compareTo(LocalDate.parse(to, DAY_IN).toString()) <= 0);
    }

    private static Map<String, Object> table(List<Map<String, Object>> rows) {
        if (rows.isEmpty()) {
            return message("No Data Found");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Table", rows);
        return reply;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ResponseMessage", text);
        return reply;
    }

    /** The given columns of a row, every value a String or null. */
    private static Map<String, Object> pick(Map<String, Object> source, String... columns) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String column : columns) {
            row.put(column, str(source.get(column)));
        }
        return row;
    }

    private static List<Map<String, Object>> pickAll(List<Map<String, Object>> rows, String... columns) {
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            picked.add(pick(row, columns));
        }
        return picked;
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** Formats a time as the service's yyyy-MM-ddTHH:mm:ss. */
    public static String stamp(LocalDateTime time) {
        return time.format(STAMP);
    }

    private static String now() {
        return stamp(LocalDateTime.now());
    }

    // ---- seed data ----

    private void seed() {
        cities.add(row("CityID", "1", "CityName", "Ahmedabad Rural"));
        cities.add(row("CityID", "2", "CityName", "Surat Rural"));
        cities.add(row("CityID", "3", "CityName", "Vadodara Rural"));

        policeStations.add(row("PoliceStationID", "11", "PoliceStationName", "Sanand", "CityID", "1"));
        policeStations.add(row("PoliceStationID", "12", "PoliceStationName", "Dholka", "CityID", "1"));
        policeStations.add(row("PoliceStationID", "13", "PoliceStationName", "Bavla", "CityID", "1"));
        policeStations.add(row("PoliceStationID", "21", "PoliceStationName", "Kamrej", "CityID", "2"));
        policeStations.add(row("PoliceStationID", "22", "PoliceStationName", "Olpad", "CityID", "2"));
        policeStations.add(row("PoliceStationID", "31", "PoliceStationName", "Padra", "CityID", "3"));

        talukas.add(row("TalukaID", "41", "TalukaName", "Sanand", "CityID", "1"));
        talukas.add(row("TalukaID", "42", "TalukaName", "Dholka", "CityID", "1"));
        talukas.add(row("TalukaID", "43", "TalukaName", "Kamrej", "CityID", "2"));
        talukas.add(row("TalukaID", "44", "TalukaName", "Olpad", "CityID", "2"));
        talukas.add(row("TalukaID", "45", "TalukaName", "Padra", "CityID", "3"));

        Map<String, Object> agent1 = row("UserType", "Agent", "AgentID", "101", "AgentName", "Ravi Patel",
                "UserName", "agent1", "Password", "agent1", "CityID", "1", "PoliceStationID", "11",
                "MobileNo", "9876500101", "EmailID", "ravi.patel@example.com", "FOPCode", "FOP101",
                "Address", "12 Station Road, Sanand", "LoginStatus", "Active");
        agent1.put("MorePoliceStationIDs", new ArrayList<>(Collections.singletonList("12")));
        users.add(agent1);
        users.add(row("UserType", "Agent", "AgentID", "102", "AgentName", "Suresh Shah",
                "UserName", "agent2", "Password", "agent2", "CityID", "1", "PoliceStationID", "11",
                "MobileNo", "9876500102", "EmailID", "suresh.shah@example.com", "FOPCode", "FOP102",
                "Address", "4 Market Lane, Sanand", "LoginStatus", "Active"));
        users.add(row("UserType", "CWPO", "CWPOID", "201", "CWPOName", "Meena Desai",
                "UserName", "cwpo1", "Password", "cwpo1", "CityID", "1", "PoliceStationID", "11",
                "MobileNo", "9876500201", "EmailID", "meena.desai@example.com", "CWPOCode", "CW201",
                "Address", "7 Lake View, Sanand", "LoginStatus", "Active"));
        users.add(row("UserType", "CWPO", "CWPOID", "202", "CWPOName", "Kiran Joshi",
                "UserName", "cwpo2", "Password", "cwpo2", "CityID", "2", "PoliceStationID", "21",
                "MobileNo", "9876500202", "EmailID", "kiran.joshi@example.com", "CWPOCode", "CW202",
                "Address", "9 Canal Road, Kamrej", "LoginStatus", "Active"));
        users.add(row("UserType", "PI", "PIID", "301", "PIName", "Arjun Mehta",
                "UserName", "pi1", "Password", "pi1", "CityID", "1", "TalukaID", "41", "PoliceStationID", "11",
                "MobileNo", "9876500301", "EmailID", "arjun.mehta@example.com", "LoginStatus", "Active"));
        users.add(row("UserType", "PI", "PIID", "302", "PIName", "Vikram Solanki",
                "UserName", "pi2", "Password", "pi2", "CityID", "2", "TalukaID", "43", "PoliceStationID", "21",
                "MobileNo", "9876500302", "EmailID", "vikram.solanki@example.com", "LoginStatus", "Active"));
        users.add(row("UserType", "Woman", "WomanID", "401", "WomanName", "Asha Parmar", "PIID", "301",
                "UserName", "woman1", "Password", "woman1", "CityID", "1", "TalukaID", "41", "PoliceStationID", "11",
                "MobileNo", "9876500401", "BuckleNo", "B401", "LoginStatus", "Active"));
        users.add(row("UserType", "Woman", "WomanID", "402", "WomanName", "Geeta Rathod", "PIID", "301",
                "UserName", "woman2", "Password", "woman2", "CityID", "1", "TalukaID", "41", "PoliceStationID", "11",
                "MobileNo", "9876500402", "BuckleNo", "B402", "LoginStatus", "Active"));
        users.add(row("UserType", "Woman", "WomanID", "403", "WomanName", "Nisha Chauhan", "PIID", "302",
                "UserName", "woman3", "Password", "woman3", "CityID", "2", "TalukaID", "43", "PoliceStationID", "21",
                "MobileNo", "9876500403", "BuckleNo", "B403", "LoginStatus", "Active"));
        int shade = 0;
        for (Map<String, Object> user : users) {
            String type = str(user.get("UserType"));
            String name = "user_" + user.get(type + "ID") + ".png";
            files.put("Images/" + name, png(0x3366CC + 0x402010 * shade++));
            user.put("Image", name);
        }

        reasons.add(row("ReasonID", "1", "Reason", "Not in my area"));
        reasons.add(row("ReasonID", "2", "Reason", "Details not sufficient"));
        reasons.add(row("ReasonID", "3", "Reason", "Already attended"));

        faqs.add(row("FAQID", "1", "FAQquestion", "How do I accept a task?",
                "FAQAnwser", "Open Entry Task, pick the day and tap Accept on the task."));
        faqs.add(row("FAQID", "2", "FAQquestion", "How do I report a missing person I have seen?",
                "FAQAnwser", "Open Missing Person, tap the person and enter where you saw them."));
        faqs.add(row("FAQID", "3", "FAQquestion", "How do I change my password?",
                "FAQAnwser", "Open Edit Profile, type the new password and save; then log in again."));

        contacts.add(row("ContactID", "1", "Type", "PoliceStation", "Name", "Sanand Police Station", "MobileNo", "2717222100"));
        contacts.add(row("ContactID", "2", "Type", "PoliceStation", "Name", "Kamrej Police Station", "MobileNo", "2621252100"));
        contacts.add(row("ContactID", "3", "Type", "BloodBank", "Name", "Red Cross Blood Bank", "MobileNo", "7926580100"));
        contacts.add(row("ContactID", "4", "Type", "BloodBank", "Name", "Civil Hospital Blood Bank", "MobileNo", "7922683700"));
        contacts.add(row("ContactID", "5", "Type", "Hospital", "Name", "Community Health Centre Sanand", "MobileNo", "2717222300"));
        contacts.add(row("ContactID", "6", "Type", "Hospital", "Name", "Sub District Hospital Kamrej", "MobileNo", "2621252300"));
        contacts.add(row("ContactID", "7", "Type", "FireStation", "Name", "Sanand Fire Station", "MobileNo", "2717222101"));
        contacts.add(row("ContactID", "8", "Type", "FireStation", "Name", "Kamrej Fire Station", "MobileNo", "2621252101"));

        LocalDate today = LocalDate.now();
        String[] titles = {"Night patrol schedule", "Women helpline awareness drive", "Festival security arrangements"};
        int[] daysAgo = {0, 10, 40};
        for (int i = 0; i < titles.length; i++) {
            String id = String.valueOf(i + 1);
            String pdf = "circular_" + id + ".pdf";
            files.put("Circulars/" + pdf, pdf(titles[i]));
            circulars.add(row("CircularID", id, "StartDate", stamp(today.minusDays(daysAgo[i]).atTime(9, 30)),
                    "Title", titles[i], "PDF", pdf));
        }

        String[][] persons = {{"Ramesh Vaghela", "Near bus stand, Sanand", "34"},
                {"Pooja Thakor", "Gandhi Chowk, Dholka", "16"}, {"Mohan Bhatt", "Station Road, Kamrej", "71"}};
        for (int i = 0; i < persons.length; i++) {
            String id = String.valueOf(i + 1);
            String photo = "missing_" + id + ".png";
            files.put("MissingPerson/" + photo, png(0x996633 + 0x103050 * i));
            missingPersons.add(row("MissingPersonID", id, "Photo", photo, "Name", persons[i][0],
                    "Address", persons[i][1], "Age", persons[i][2]));
        }
    }

    /** A 64x64 PNG: a light disc on the given colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean disc = (x - 32) * (x - 32) + (y - 26) * (y - 26) < 15 * 15;
                image.setRGB(x, y, disc ? 0xF0E0D0 : rgb & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A minimal one-page PDF showing the title. */
    private static byte[] pdf(String title) {
        String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 20 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
