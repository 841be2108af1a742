#!/usr/bin/env bash
# Stand-in for the device, the Epson TM-T20 USB receipt printer: where no /dev/usb/lp* exists,
# it makes /dev/usb/lp0 a plain file, to which TM20 appends the bytes it would send the printer.
ls /dev/usb/lp* >/dev/null 2>&1 && exit 0
mkdir -p /dev/usb && touch /dev/usb/lp0
