/*
 * Builds a Retrofit client whose calls go to the base address held by URL.
 */
package lornevio.smtechno.lornevio;

import retrofit.RestAdapter;

public class Api
{
    public static ApiInterface Webservice_Link()
    {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(new URL().URL).build();
        return adapter.create(ApiInterface.class);
    }
}
