/*
 * Abstract base for form items tied to one SODAVar. The constructor stores the variable and
 * registers the item as its observer, so var must not be null. Subclasses supply the Polish input
 * item, append themselves to a question, stop their listeners, recognise their own items and
 * receive item command and state callbacks.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.VarRefObserver;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ItemStateListener;

public abstract class MicroVarItem extends ClientContextAware implements VarRefObserver,
        ItemCommandListener, ItemStateListener {
    protected SODAVar m_var;

    public MicroVarItem(ClientContext context, SODAVar var) {
        super(context);
        m_var = var;
        m_var.addObserver(this);
    }

    public SODAVar getVar() {
        return m_var;
    }

    /**
     * Both getters cast whatever the context holds, so a context with a different GUI or device
     * type throws ClassCastException.
     */
    public MicroClientGUI getMicroClientGUI() {
        return (MicroClientGUI) getClientContext().getClientGUI();
    }

    public MicroClientDevice getMicroClientDevice() {
        return (MicroClientDevice) getClientContext().getClientDevice();
    }

    public abstract void stopListener();

    public abstract Item getInputItem();

    public abstract void append(MicroFormQuestion question);

    public abstract boolean isVarItem(Item item);
}
