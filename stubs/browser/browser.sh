#!/bin/sh
# Stand-in for the desktop's web browser. Registered as the handler of http links
# (applications/standin-browser.desktop, mimeapps.list), it fetches the link it is given and follows
# the redirects, as a browser does when the sign-in server sends it back to the app's callback.
exec curl -sS -L -o /dev/null "$1"
