package lornevio.smtechno.lornevio;

import retrofit.RestAdapter;

public class Api
{
    public static ApiInterface Webservice_Link()
    {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint("http://webservice.example/Lornevio_Webservice.asmx/").build();
        return adapter.create(ApiInterface.class);
    }
}
