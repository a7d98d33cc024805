package com.lowdragmc.lowdraglib2.editor.resource;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResourceGameTestsTest {
    private static final List<String> TESTS = List.of(
            "ldlib2:concurrentresourcereadtest.racingreadsofaprovidershareonevalue",
            "ldlib2:concurrentresourcereadtest.racingreadsofadirectfileshareonevalue",
            "ldlib2:concurrentresourcereadtest.readsalongsidescansandrewrites",
            "ldlib2:concurrentresourcereadtest.areadracingasavedoesnotkeeptheoldvalue",
            "ldlib2:releasedresourcetest.aproviderhandsoutwhatisstillheldandreadsagainwhatisnot",
            "ldlib2:releasedresourcetest.aninstanceholdsnothingitwastoldtorelease",
            "ldlib2:releasedresourcetest.asaveoverareleasedresourceiswhatisread",
            "ldlib2:resource_provider_display_name_a_server_shows_every_provider_name_as_it_is");

    @Test
    void theResourceGameTestsAreListedAndPass() throws Exception {
        StandInStart.gameTests().assertPassed(TESTS);
    }
}
