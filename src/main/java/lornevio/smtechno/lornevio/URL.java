package lornevio.smtechno.lornevio;

/**
 * Addresses of the web service and of the files it serves. Host is the one setting: runs and
 * tests point it at the stand-in on this machine before the first screen opens.
 */
public class URL {

    public static String Host = "http://webservice.example/";

    public String URL = Host + "Lornevio_Webservice.asmx/";
    public String Image_URL = Host + "Images";
    public String Miss_Image_URL = Host + "MissingPerson";
    public String AttendanceImage_URL = Host + "Attendance";
    public String PDF_URL = Host + "Circulars";
    public String UserImage_URL = Host;
}
