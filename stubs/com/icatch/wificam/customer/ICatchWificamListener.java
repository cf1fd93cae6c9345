// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchEvent;

public interface ICatchWificamListener {
    void eventNotify(ICatchEvent event);
}
